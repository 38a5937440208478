/*
 * Checks that the question list is filled from the server and that tapping a question unfolds its
 * answer. The list loads asynchronously, so the test waits for items first. Before reading any row
 * it forces a measure and layout pass, because a RecyclerView creates its child views only during
 * layout.
 */
package com.lordavia.commonui.feedback;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.R;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.FreshProcess;
import testing.ServerRule;
import testing.Waits;

@RunWith(RobolectricTestRunner.class)
public class MoreQuestionActivityTest {
    @ClassRule
    public static ServerRule server = new ServerRule();
    @Rule
    public FreshProcess fresh = new FreshProcess();

    @Test
    public void listsTheServersQuestionsAndOpensAnAnswer() {
        MoreQuestionActivity activity = Robolectric.buildActivity(MoreQuestionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.more_questions_rv);
        Waits.until(() -> list.getAdapter().getItemCount() > 0);
        // The count is checked only after the wait, so an empty list from before the server
        // answers cannot fail it.
        assertEquals(4, list.getAdapter().getItemCount());

        View first = layOut(list).getChildAt(0);
        assertEquals("How do I measure a distance?", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_answer).getVisibility());
        first.performClick();
        // The click rebinds the row, so the list is laid out again and the answer view is looked
        // up anew instead of reusing the view found before the click.
        View opened = layOut(list).getChildAt(0).findViewById(R.id.tv_answer);
        assertEquals(View.VISIBLE, opened.getVisibility());
        assertEquals("Enter your phone's height, aim the centre mark at the foot of the target and tap to measure.",
                ((TextView) opened).getText().toString());
    }

    /**
     * Measures the list at exactly 1080 by 1800 and lays it out at the origin, so the adapter
     * binds rows into child views; without a size the list has no children and getChildAt(0)
     * returns null.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }
}
