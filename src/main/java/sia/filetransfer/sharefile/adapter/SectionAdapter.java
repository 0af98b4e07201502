/*
 * Wraps another RecyclerView adapter and shows titled header rows, of view type 0, in front of
 * given wrapped positions. setSections stores the headers keyed by their row in the combined list.
 * Every adapter method first asks isSectionHeader, then either serves the header or forwards to
 * the wrapped adapter at the position getWrappedPosition computes. A data observer registered in
 * the constructor turns the wrapped adapter's change notices into combined-list notices through
 * toListPosition. That call also moves the stored headers and keeps hasItems in step with the
 * wrapped count.
 */
package sia.filetransfer.sharefile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.util.Arrays;
import java.util.Comparator;

public final class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int headerLayout = R.layout.section_listview;
    private int headerTextId = R.id.textSeparator;

    private final Context context;
    boolean hasItems = true;
    RecyclerView.Adapter wrappedAdapter;

    /**
     * Keyed by each header's row in the combined list, so isSectionHeader is a single lookup and
     * valueAt walks the headers in list order.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public  static  final class  Section
    {
        /**
         * Wrapped position of the first item below this header; adjustedPosition is its row,
         * firstPosition plus the number of headers before it.
         */
        int firstPosition;
        public CharSequence title;
        int adjustedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public Section() { }

        /**
         * Two sections are equal when their titles are equal; obj must be a Section whose title is
         * non-null.
         */
        @Override
        public boolean equals(Object obj) {
            return ((Section)obj).title.equals(title);
        }
    }

    public SectionAdapter(Context context, RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        this.context = context;

        adapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        hasItems = wrappedAdapter.getItemCount() > 0;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onItemRangeChanged(int positionStart, int itemCount) {
                        hasItems = wrappedAdapter.getItemCount() > 0;
                        // Both ends are mapped, so headers inside the changed range are included
                        // in the count.
                        int first = toListPosition(positionStart, 0);
                        notifyItemRangeChanged(first, toListPosition(positionStart + itemCount - 1, 0) - first + 1);
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        hasItems = wrappedAdapter.getItemCount() > 0;
                        // With headers at wrapped 0 and 2, inserting one item at 0 moves the
                        // second header to wrapped 3, row 4, and reports the insert at row 1.
                        notifyItemRangeInserted(toListPosition(positionStart, itemCount), itemCount);
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        hasItems = wrappedAdapter.getItemCount() > 0;
                        // last must be mapped before the call with -itemCount shifts the later
                        // headers.
                        int last = toListPosition(positionStart + itemCount - 1, 0);
                        int first = toListPosition(positionStart, -itemCount);
                        // Headers that lay among the removed items stay, in front of the item now at
                        // positionStart.
                        notifyItemRangeRemoved(first, last - first + 1);
                        // Example: with headers at wrapped 0 and 2, removing wrapped 1 and 2 gives
                        // last 4 and first 2, so rows 2 to 4 are removed and one row comes back at
                        // 2 for the header.
                        if (last - first + 1 > itemCount) {
                            notifyItemRangeInserted(first, last - first + 1 - itemCount);
                        }
                    }
                }
        );
    }

    // Returns a wrapped position as a list position, after moving the headers that follow it by
    // delta rows; a header whose first item was removed then heads the item now at wrappedPosition.
    private int toListPosition(int wrappedPosition, int delta) {
        // Index i counts the headers before this one, which is why adjustedPosition is
        // firstPosition plus i.
        SparseArray<Section> moved = new SparseArray<>();
        int position = wrappedPosition;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.valueAt(i);
            if (section.firstPosition <= wrappedPosition) {
                position++;
            } else {
                section.firstPosition = Math.max(wrappedPosition, section.firstPosition + delta);
                section.adjustedPosition = section.firstPosition + i;
            }
            moved.append(section.adjustedPosition, section);
        }
        sections = moved;
        return position;
    }

    // Maps a list position to the wrapped adapter's position by skipping the headers before it.
    private int getWrappedPosition(int position){
        if (isSectionHeader(position)) {
            return RecyclerView.NO_POSITION;
        }

        // With headers at rows 0 and 3, row 4 maps to wrapped 2 and row 1 maps to wrapped 0.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).adjustedPosition <= position) {
                --offset;
            } else {
                break;
            }
        }

        return position + offset;
    }

    private boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    /**
     * Sorts the given array in place by firstPosition before assigning rows, so headers may be
     * passed in any order; firstPositions 0 and 2 take rows 0 and 3.
     */
    public void setSections(Section[] sects) {
        sections.clear();

        Arrays.sort(sects, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return (lhs.firstPosition == rhs.firstPosition)
                        ? 0
                        : ((lhs.firstPosition < rhs.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0;
        for (Section section : sects) {
            section.adjustedPosition = section.firstPosition + offset;
            sections.append(section.adjustedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Headers are counted only while the wrapped adapter has items.
        return hasItems ? (sections.size() + wrappedAdapter.getItemCount()) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Each header's id is Integer.MAX_VALUE minus its index among the headers.
        return isSectionHeader(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(getWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Adding one keeps wrapped type 0 apart from the header type 0; onCreateViewHolder takes
        // the one off again.
        return isSectionHeader(position) ? 0 : wrappedAdapter.getItemViewType(getWrappedPosition(position)) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position)) {
            ((SectionViewHolder) holder).titleView.setText(sections.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, getWrappedPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SectionViewHolder(LayoutInflater.from(context).inflate(headerLayout, parent, false), headerTextId);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    public static final class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SectionViewHolder(View view, int textViewId) {
            super(view);
            titleView = view.findViewById(textViewId);
        }
    }


}
