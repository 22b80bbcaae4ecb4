/*
 * Drives the exam screen under Robolectric against a local exam server on a free port, recording
 * every form that server receives. setUp points the inner server setting at it, swaps RxJava's
 * computation scheduler for a test one, and opens the screen with the first exam from
 * stubs/exams.json; tearDown undoes all three. Uploads run on other threads, so tests call waitFor
 * to idle the main looper until the screen changes. The countdown moves only through tick.
 * serversDown takes the server away and returns its URL so a test can restore it.
 */
package com.shuyu.android.learning;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shuyu.android.learning.data.model.AnswerResult;
import com.shuyu.android.learning.data.model.Exam;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import examserver.ExamServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyExamActivityTest {

    /**
     * The server's handler threads write this and the test thread reads it, hence a copy-on-write
     * list. Each entry is one decoded form, in arrival order.
     */
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final TestScheduler scheduler = new TestScheduler();
    private HttpServer server;
    private Exam exam;
    private MyExamActivity activity;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the system pick a free port. The override records each form before grading
        // it, inside the same synchronized method.
        server = new ExamServer("stubs/exams.json") {
            @Override
            protected synchronized AnswerResult answer(Map<String, String> form) {
                received.add(form);
                return super.answer(form);
            }
        }.start(0);
        // RetrofitClient and IOCheck read this setting each time they are used, so the screen
        // talks to this server.
        System.setProperty("sy.inner.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        exam = new Gson().fromJson(new FileReader("stubs/exams.json"), Exam[].class)[0];
        activity = Robolectric.buildActivity(MyExamActivity.class, new Intent().putExtra("exam", exam)).setup().get();
    }

    @After
    public void tearDown() {
        // Stops at once. Clearing the settings keeps one test's ports out of the next test.
        server.stop(0);
        RxJavaHooks.reset();
        System.clearProperty("sy.inner.url");
        System.clearProperty("sy.outer.url");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. Each round runs what was posted to the
        // main looper, where Retrofit callbacks and IOCheck's result arrive. The final assert
        // fails the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Checks the options at these positions of the subject on screen, then taps 下一题. */
    private void answer(int group, int... positions) {
        // With no positions nothing new is checked, so the tap sends whatever is already checked,
        // or nothing.
        for (int position : positions) {
            ((CompoundButton) ((ViewGroup) activity.findViewById(group)).getChildAt(position)).setChecked(true);
        }
        // checkedPerformClick fails the test if the button is not shown or not enabled.
        shadowOf(activity.<View>findViewById(R.id.next)).checkedPerformClick();
    }

    /** Points both server settings at a port where nothing listens; returns the exam server's. */
    private static String serversDown() throws IOException {
        // Read before it is overwritten, so the caller can restore it.
        String server = System.getProperty("sy.inner.url");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("sy.inner.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
            System.setProperty("sy.outer.url", System.getProperty("sy.inner.url"));
        }
        return server;
    }

    private Intent endScreen() {
        // peekNextStartedActivityForResult leaves the started intent in place, so a test may call
        // this more than once.
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void opensOnFirstSubject() {
        assertEquals("单选题", text(R.id.classify));
        assertEquals(exam.subjectlist.get(0).subject, text(R.id.question));
        ViewGroup options = activity.findViewById(R.id.singleSelection);
        assertEquals(4, options.getChildCount());
        assertTrue(options.getChildAt(0) instanceof RadioButton);
        assertEquals("10分0秒", text(R.id.examDuration));
    }

    @Test
    public void nextNeedsAnAnswerThenSendsItAndShowsNextSubject() throws Exception {
        // With no option checked, a toast asks for one and nothing reaches the server.
        answer(R.id.singleSelection);
        assertEquals("请先选择答案", ShadowToast.getTextOfLatestToast());
        assertTrue(received.isEmpty());

        answer(R.id.singleSelection, 2);
        // Next stays disabled while the upload is under way.
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        waitFor(() -> text(R.id.classify).equals("多选题"));
        assertEquals("1", received.get(0).get("subjectId"));
        assertEquals("[\"13\"]", received.get(0).get("optionIds"));
        ViewGroup options = activity.findViewById(R.id.multipleSelection);
        assertEquals(3, options.getChildCount());
        assertTrue(options.getChildAt(0) instanceof CheckBox);

        answer(R.id.multipleSelection, 0, 2);
        waitFor(() -> text(R.id.question).equals(exam.subjectlist.get(2).subject));
        assertEquals("[\"21\",\"23\"]", received.get(1).get("optionIds"));
    }

    @Test
    public void failedUploadKeepsSubjectToSendAgain() throws Exception {
        // Both settings now name a closed port, so the probe and the upload both fail.
        String server = serversDown();
        answer(R.id.singleSelection, 2);
        waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("单选题", text(R.id.classify));
        // Only the inner setting is restored. The option checked earlier is still set, so the bare
        // tap resends subject 1, which is the first form the server ever gets.
        System.setProperty("sy.inner.url", server);
        answer(R.id.singleSelection);
        waitFor(() -> text(R.id.classify).equals("多选题"));
        assertEquals("1", received.get(0).get("subjectId"));
    }

    @Test
    public void judgeSubjectShowsItsOwnOptions() throws Exception {
        // A type that is neither 0 nor 1 makes the second subject true/false. The screen is
        // rebuilt so it reads the changed exam.
        exam.subjectlist.get(1).subjecttype = 2;
        activity = Robolectric.buildActivity(MyExamActivity.class, new Intent().putExtra("exam", exam)).setup().get();
        answer(R.id.singleSelection, 2);
        waitFor(() -> text(R.id.classify).equals("判断题"));
        assertEquals(View.GONE, activity.findViewById(R.id.singleSelection).getVisibility());
        answer(R.id.judge, 2);
        waitFor(() -> received.size() == 2);
        assertEquals("2", received.get(1).get("subjectId"));
        assertEquals("[\"23\"]", received.get(1).get("optionIds"));
    }

    @Test
    public void lastAnswerEndsExamWithServersScore() throws Exception {
        answer(R.id.singleSelection, 2);
        waitFor(() -> text(R.id.classify).equals("多选题"));
        answer(R.id.multipleSelection, 1);
        waitFor(() -> text(R.id.question).equals(exam.subjectlist.get(2).subject));
        answer(R.id.singleSelection, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        // Three answers were followed by the end submission, so the fourth form is the one of type
        // E.
        assertEquals("E", received.get(3).get("type"));
        Intent end = endScreen();
        assertEquals(ExamEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(20, end.getIntExtra("counterScore", -1));
        assertEquals(1, end.getIntExtra("status", -1));
        Activity endActivity = Robolectric.buildActivity(ExamEndActivity.class, end).setup().get();
        assertEquals("得分：20", ((TextView) endActivity.findViewById(R.id.score)).getText().toString());
        assertEquals("通过", ((TextView) endActivity.findViewById(R.id.status)).getText().toString());

        // Coming back from the end screen, here cancelled as its back key does, finishes the exam
        // with RESULT_OK.
        shadowOf(activity).receiveResult(end, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Lets the countdown run for this many seconds, a second at a time as on a device. */
    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Advances one second at a time and idles after each, so every countdown step reaches
            // the screen.
            scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void timeUpEndsExam() throws Exception {
        tick(3);
        assertEquals("9分58秒", text(R.id.examDuration));

        tick(exam.examTime);
        assertEquals("00分00秒", text(R.id.examDuration));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Nothing was answered, so the only form is the E submission and both score and pass flag
        // are 0.
        assertEquals(1, received.size());
        assertEquals("E", received.get(0).get("type"));
        assertEquals(0, endScreen().getIntExtra("counterScore", -1));
        assertEquals(0, endScreen().getIntExtra("status", -1));
    }

    @Test
    public void failedEndSubmissionCanBeSentAgain() throws Exception {
        String server = serversDown();
        // Goes one second past the exam length, so the timed end runs against the dead servers.
        tick(exam.examTime + 1);
        waitFor(() -> "交卷失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("sy.inner.url", server);
        shadowOf(activity.<View>findViewById(R.id.commit)).checkedPerformClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("E", received.get(0).get("type"));
    }

    @Test
    public void backKeyAsksBeforeGivingUp() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("请继续答题", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void usesOuterServerWhenInnerDoesNotAnswer() throws Exception {
        // The inner setting names a dead port while the outer one names the exam server, so the
        // probe fails and requests go to the outer URL.
        System.setProperty("sy.outer.url", serversDown());
        answer(R.id.singleSelection, 2);
        waitFor(() -> text(R.id.classify).equals("多选题"));
        assertEquals(1, received.size());
    }
}
