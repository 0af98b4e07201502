/*
 * Checks how CheckSectionAdapter and SectionAdapter put header rows above an inner adapter's items
 * and keep them in place as items change. Items is a small inner adapter of four text rows. list()
 * builds a RecyclerView with no item animator under a chosen layout manager. rows() lays it out
 * tall enough to bind every position and reads each row back as "# title" or plain text. One test
 * checks grid span sizes; the other replays change, insert and range-remove notifications on both
 * adapters.
 */
package sia.filetransfer.sharefile.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J4-J6: the header rows that the Gallery, Music and Video tabs put over their items. */
@RunWith(RobolectricTestRunner.class)
public class SectionAdaptersTest {

    /** One text row per item; an item named "wide" is of type 2, the others of type 1. */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The second view type lets the grid test tell a full-width item from ordinary ones.
            return items.get(position).equals("wide") ? 2 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView list(RecyclerView.LayoutManager layout) {
        RecyclerView list = new RecyclerView(activity);
        // With no animator, changes land at once, so a layout right after a notify shows the final
        // rows.
        list.setItemAnimator(null);
        list.setLayoutManager(layout);
        activity.setContentView(list);
        return list;
    }

    /** The rows as laid out: "# title" for a header, else the item's text. */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        // Counts over the wrapping adapter, so header positions are included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Only header rows carry textSeparator; item rows are bare TextViews, so a null lookup
            // means an item.
            TextView header = row.findViewById(R.id.textSeparator);
            rows.add(header != null ? "# " + header.getText() : ((TextView) row).getText().toString());
        }
        return rows;
    }

    @Test
    public void aGridItemOfTheFirstDayFillsTheRowByItsOwnType() {
        Items items = new Items();
        items.items.set(1, "wide");
        RecyclerView list = list(new GridLayoutManager(activity, 3));
        // The list is passed in so the adapter can set its span lookup on the grid's layout
        // manager; the test reads that lookup back without calling setAdapter.
        CheckSectionAdapter sections = new CheckSectionAdapter(activity, list, items);
        // Section(0, "X") goes before inner item 0 and Section(2, "Y") before inner item 2, giving
        // six wrapped positions.
        sections.setSections(new CheckSectionAdapter.Section[] {new CheckSectionAdapter.Section(0, "X"), new CheckSectionAdapter.Section(2, "Y")});
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // X a wide Y c d
        int[] expected = {3, 1, 3, 3, 1, 1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], spans.getSpanSize(i));
        }
    }

    @Test
    public void itemsChangedInsertedAndRemovedShowUnderTheirHeaders() {
        // Pass 0 uses a linear list with SectionAdapter and pass 1 a three-column grid with
        // CheckSectionAdapter; both must give the same rows.
        for (int grid = 0; grid < 2; grid++) {
            Items items = new Items();
            RecyclerView list;
            if (grid == 0) {
                list = list(new LinearLayoutManager(activity));
                SectionAdapter sections = new SectionAdapter(activity, items);
                sections.setSections(new SectionAdapter.Section[] {new SectionAdapter.Section(0, "X"), new SectionAdapter.Section(2, "Y")});
                list.setAdapter(sections);
            } else {
                list = list(new GridLayoutManager(activity, 3));
                CheckSectionAdapter sections = new CheckSectionAdapter(activity, list, items);
                sections.setSections(new CheckSectionAdapter.Section[] {new CheckSectionAdapter.Section(0, "X"), new CheckSectionAdapter.Section(2, "Y")});
                list.setAdapter(sections);
            }
            assertEquals(Arrays.asList("# X", "a", "b", "# Y", "c", "d"), rows(list));

            // Inner position 2 is "c", shown at wrapped position 4 below Y.
            items.items.set(2, "C");
            items.notifyItemChanged(2);
            assertEquals(Arrays.asList("# X", "a", "b", "# Y", "C", "d"), rows(list));

            // The insert at inner 1 lands in X's group, so Y's header moves down by one.
            items.items.add(1, "a2");
            items.notifyItemInserted(1);
            assertEquals(Arrays.asList("# X", "a", "a2", "b", "# Y", "C", "d"), rows(list));

            // b and C, on either side of Y
            items.items.subList(2, 4).clear();
            // The X group keeps a and a2, and Y must still sit directly before d.
            items.notifyItemRangeRemoved(2, 2);
            assertEquals(Arrays.asList("# X", "a", "a2", "# Y", "d"), rows(list));
        }
    }
}
