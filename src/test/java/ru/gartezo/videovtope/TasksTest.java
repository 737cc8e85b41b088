/*
 * Tests the task list (Mytask) and the single-task screen (Viewtask) against the test server. The
 * helpers read a tab's list through the pager adapter, and they build Viewtask by putting a
 * TaskBank made from the server's JSON into TaskHolder.task. They also open the raise or delete
 * dialog to read its precomputed amount, then confirm and close the server's answer. Tests cover
 * listing by status, the ad on leaving for non-VIP users, raise costs and delete refunds checked
 * against server balances, and saving a description only after a change and only for VIP.
 */
package ru.gartezo.videovtope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TasksTest extends AppTest {

    /** The list on the tab at this position, as the pager holds it. */
    private ListView page(Mytask mytask, int position) {
        ViewPager pager = mytask.findViewById(R.id.my_video_pager);
        // The cast assumes the fragment's root view for each tab is the ListView itself.
        return (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The task screen on the server's task, as Mytask hands it on. */
    private Viewtask viewTask(int id) throws Exception {
        JSONObject t = server.task(id);
        // The holder is set before the activity is built; Viewtask is launched without extras, so
        // this static is the only task input the helper provides. The sixth argument is left as an
        // empty string.
        TaskHolder.task = new TaskBank(id, t.getString("youtube_id"), t.getInt("price"), t.getString("desc"),
                t.getInt("task_type"), "", t.getString("date"), t.getInt("waitview"), t.getInt("real_count"));
        return Robolectric.buildActivity(Viewtask.class).setup().get();
    }

    /** Opens the raise (1) or delete (0) dialog and returns the amount it shows. */
    private String preCalc(Viewtask task, int act) {
        // act 1 clicks flbtnHot (raise); any other value clicks flbtnDel (delete).
        task.findViewById(act == 1 ? R.id.flbtnHot : R.id.flbtnDel).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_ch_r_3)).getText().toString();
    }

    /** Continues in the raise or delete dialog and closes the server's answer. */
    private void continueAndAnswer(String text) throws Exception {
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_continue).performClick();
        // The confirm dialog closes as soon as Continue is pressed, before the server's answer is
        // shown.
        assertFalse(confirm.isShowing());
        waitForDialog(text);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void myTasksListsBothStatusesAndOpensATask() throws Exception {
        startApp("u1", "ivan@example.org");
        final Mytask mytask = Robolectric.buildActivity(Mytask.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both tabs load separately, so the wait covers both counts together: two tasks on
                // tab 0 and one ended task on tab 1.
                return page(mytask, 0).getCount() == 2 && page(mytask, 1).getCount() == 1;
            }
        });
        assertEquals("Старое видео", page(mytask, 1).getItemAtPosition(0));
        ListView ended = page(mytask, 1);
        // The first row of the ended tab is task 3, which the click stores in TaskHolder.task
        // before opening Viewtask.
        ended.performItemClick(ended.getChildAt(0), 0, 0);
        assertEquals(3, TaskHolder.task.getId());
        assertEquals(Viewtask.class.getName(), nextScreen(mytask).getComponent().getClassName());
        // u1 is not VIP, so leaving shows the interstitial dialog.
        mytask.onBackPressed();
        assertTrue(mytask.isFinishing());
        assertEquals("Реклама", dialogMessage());
    }

    @Test
    public void vipLeavesMyTasksWithoutAnAd() throws Exception {
        startApp("u2", "olga@example.org");
        Mytask mytask = Robolectric.buildActivity(Mytask.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        mytask.onBackPressed();
        assertTrue(mytask.isFinishing());
        // u2 is VIP, and the latest dialog being the same object proves that no ad dialog was
        // opened.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void taskScreenShowsTheTaskAndRaisesIt() throws Exception {
        startApp("u1", "ivan@example.org");
        Viewtask task = viewTask(2);
        assertEquals("Подписка на канал", ((TextView) task.findViewById(R.id.txttype)).getText().toString());
        assertEquals("2026-11-20", ((TextView) task.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("50", ((TextView) task.findViewById(R.id.lblwaitview)).getText().toString());
        assertEquals("10", ((TextView) task.findViewById(R.id.real_count)).getText().toString());
        // The price is shown with one decimal, 3.0, unlike the whole-number amounts in the
        // dialogs.
        assertEquals("3.0 VIV", ((TextView) task.findViewById(R.id.lblprice)).getText().toString());
        assertEquals("https://www.youtube.com/channel/UC38IQsAvIsxxjztdMZQtwHA",
                ((TextView) task.findViewById(R.id.editUrl)).getText().toString());
        // Raising costs u1 84, so after success the balance goes from 1000 to 916.
        assertEquals("84 VIV", preCalc(task, 1));
        continueAndAnswer(context().getString(R.string.up_vedeo_suc));
        assertTrue(task.isFinishing());
        assertEquals(916, server.user("u1").getInt("bal"));

        Viewtask again = viewTask(2);
        preCalc(again, 1);
        // Raising the same task again right away is refused with the interval message built from
        // dlg_fmt_up_interval, "1" and day, and no money is taken.
        continueAndAnswer(context().getString(R.string.dlg_fmt_up_interval) + "1" + context().getString(R.string.day));
        assertEquals(916, server.user("u1").getInt("bal"));
    }

    @Test
    public void preCalcAppliesCommissionVipAndMinimumPrice() throws Exception {
        startApp("u1", "ivan@example.org");
        // u1 deleting task 1 is shown a 96 refund and raising task 3 is shown 10; the VIP u2
        // raising task 4 is shown 40.
        assertEquals("96 VIV", preCalc(viewTask(1), 0));
        assertEquals("10 VIV", preCalc(viewTask(3), 1));
        startApp("u2", "olga@example.org");
        assertEquals("40 VIV", preCalc(viewTask(4), 1));
    }

    @Test
    public void raiseWithShortBalanceIsRefused() throws Exception {
        JSONObject data = data();
        // The second user in the seed data, checked below as u2, gets 30, which is below the 40
        // that raising task 4 costs.
        data.getJSONArray("users").getJSONObject(1).put("bal", 30);
        startServer(data);
        startApp("u2", "olga@example.org");
        Viewtask task = viewTask(4);
        preCalc(task, 1);
        continueAndAnswer(context().getString(R.string.add_err_bal_title));
        assertEquals(30, server.user("u2").getInt("bal"));
    }

    @Test
    public void deleteRefundsLessCommissionAndEndsTheTask() throws Exception {
        startApp("u1", "ivan@example.org");
        Viewtask task = viewTask(1);
        preCalc(task, 0);
        continueAndAnswer(context().getString(R.string.del_video_suc));
        // The refund of 96 takes 1000 to 1096, and status 0 marks task 1 as ended.
        assertEquals(1096, server.user("u1").getInt("bal"));
        assertEquals(0, server.task(1).getInt("status"));
    }

    @Test
    public void saveNeedsAChangeAndVip() throws Exception {
        startApp("u1", "ivan@example.org");
        Viewtask task = viewTask(1);
        task.findViewById(R.id.savetask).performClick();
        // Saving with no change only gives dlg_hmm_desc. After a change, the non-VIP user gets the
        // VIP dialog, whose positive button opens the pay page, and the server description stays
        // as it was.
        assertEquals(context().getString(R.string.dlg_hmm_desc), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) task.findViewById(R.id.editDesc)).setText("Новое описание");
        task.findViewById(R.id.savetask).performClick();
        assertEquals(context().getString(R.string.dlg_task_vip_desc), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(task).getNextStartedActivity();
        assertEquals(context().getString(R.string.url_pay_vip), pay.getDataString());
        assertEquals("Обзор нового телефона", server.task(1).getString("desc"));
    }

    @Test
    public void vipSavesTheDescription() throws Exception {
        startApp("u2", "olga@example.org");
        Viewtask task = viewTask(4);
        String site = Application.urlSite;
        // The dead site makes the save fail with tst_pay_err_transact; urlSite is restored before
        // the retry.
        Application.urlSite = deadSite();
        ((EditText) task.findViewById(R.id.editDesc)).setText("Описание");
        task.findViewById(R.id.savetask).performClick();
        waitForDialog(context().getString(R.string.tst_pay_err_transact));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Application.urlSite = site;
        ((EditText) task.findViewById(R.id.editDesc)).setText("Новое описание ");
        task.findViewById(R.id.savetask).performClick();
        waitForDialog(context().getString(R.string.dlg_save_desc));
        assertEquals("Новое описание", server.task(4).getString("desc"));
        // Unlike raise or delete, a saved description leaves the screen open.
        assertFalse(task.isFinishing());
    }
}
