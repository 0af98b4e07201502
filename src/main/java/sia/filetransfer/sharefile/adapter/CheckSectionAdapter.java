/*
 * Wraps another RecyclerView adapter and places titled header rows in front of chosen wrapped
 * positions in a grid. setSections sorts the headers and keys them by their row in the combined
 * list. isSectionHeader and getWrappedPosition then decide, for each row, whether to serve a
 * header or pass through to the wrapped adapter. An observer on the wrapped adapter turns its
 * change notices into combined-list notices through toListPosition, which also moves the stored
 * headers. The RecyclerView must already hold a GridLayoutManager when the constructor runs.
 */
package sia.filetransfer.sharefile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.util.Arrays;
import java.util.Comparator;

public final class CheckSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int headerLayout = R.layout.section_listview;
    private int headerTextId = R.id.textSeparator;
    private int headerCheckId = R.id.section_check;
    private final Context context;
    private RecyclerView recyclerView;
    /**
     * Set only by the observer below; while false, getItemCount reports zero, which hides the
     * headers as well.
     */
    boolean hasItems = true;
    RecyclerView.Adapter wrappedAdapter;
    /**
     * Headers keyed by adjustedPosition, their row in the combined list, so a lookup by list
     * position tells whether that row is a header.
     */
    SparseArray<Section> sections = new SparseArray<>();

    public  static  final class  Section
    {
        int firstPosition;
        public CharSequence title;
        int adjustedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public Section() { }

        /**
         * Equality looks only at the title; obj must be a Section whose title is non-null.
         */
        @Override
        public boolean equals(Object obj) {
            return ((Section)obj).title.equals(title);
        }
    }

    public static final class CheckSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;
        public CheckSectionViewHolder(View view, int textViewId, int checkId) {
            super(view);
            titleView = view.findViewById(textViewId);
            checkBox = view.findViewById(checkId);
        }
    }

    public CheckSectionAdapter(Context context,RecyclerView rv, RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        this.context = context;
        recyclerView=rv;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                // The range grows by any headers inside it: with headers at wrapped 0 and 3,
                // wrapped 2 to 3 maps to rows 3 to 5, three rows.
                int first = toListPosition(positionStart, 0);
                notifyItemRangeChanged(first, toListPosition(positionStart + itemCount - 1, 0) - first + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyItemRangeInserted(toListPosition(positionStart, itemCount), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                // last is mapped with delta 0 before the call for first moves the later headers,
                // so it still reflects the old layout.
                int last = toListPosition(positionStart + itemCount - 1, 0);
                int first = toListPosition(positionStart, -itemCount);
                // Headers that lay among the removed items stay, in front of the item now at
                // positionStart.
                notifyItemRangeRemoved(first, last - first + 1);
                // With headers at wrapped 0 and 3 and wrapped items 2 and 3 removed, last is 5 and
                // first is 3: rows 3 to 5 are removed, then one row is inserted at 3 for the kept
                // header.
                if (last - first + 1 > itemCount) {
                    notifyItemRangeInserted(first, last - first + 1 - itemCount);
                }
            }
        });
        // A layout manager of any other type fails this cast with a ClassCastException.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Headers and items of other view types span the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

            @Override
            public int getSpanSize(int position) {
                // Wrapped type 1 takes one span, and headers and all other types fill the row. The
                // wrapped position used here is position minus the headers before it.
                return isSectionHeader(position)?layoutManager.getSpanCount():adapter.getItemViewType(getWrappedPosition(position))==1?1:layoutManager.getSpanCount();
            }
        });
    }

    // Returns a wrapped position as a list position, after moving the headers that follow it by
    // delta rows; a header whose first item was removed then heads the item now at wrappedPosition.
    private int toListPosition(int wrappedPosition, int delta) {
        // Headers are re-keyed into a new array because their rows may change; index i is the
        // number of headers sorted before this one. With headers at wrapped 0 and 3 (rows 0 and
        // 4), inserting two items at 1 gives (1, 2): the second header moves to wrapped 5, row 6,
        // and 2 is returned.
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

        // sections is ordered by key, so the loop stops at the first later header; with headers at
        // rows 0 and 4, row 5 maps to wrapped 3 and row 2 to wrapped 1.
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

    /**
     * Sorts the caller's array in place by firstPosition, then places each header at firstPosition
     * plus the headers before it, so firstPositions 0 and 3 take rows 0 and 4. Two headers with
     * the same firstPosition get consecutive rows.
     */
    public void setSections(CheckSectionAdapter.Section[] sects) {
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
        for (CheckSectionAdapter.Section section : sects) {
            section.adjustedPosition = section.firstPosition + offset;
            sections.append(section.adjustedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    @Override
    public int getItemCount() {

        return hasItems ? (sections.size() + wrappedAdapter.getItemCount()) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, so the first header
        // gets 2147483647 and the second 2147483646.
        return isSectionHeader(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(getWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Wrapped view types are shifted up by one so that 0 stays free for headers;
        // onCreateViewHolder subtracts the one again before delegating.
        return isSectionHeader(position) ? 0 : wrappedAdapter.getItemViewType(getWrappedPosition(position)) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position)) {
            ((CheckSectionAdapter.CheckSectionViewHolder) holder).titleView.setText(sections.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, getWrappedPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CheckSectionAdapter.CheckSectionViewHolder(LayoutInflater.from(context).inflate(headerLayout, parent, false), headerTextId,headerCheckId);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
    }
}
