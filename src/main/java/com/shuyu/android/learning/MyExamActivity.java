/*
 * Runs a timed exam. It reads an Exam and an optional time limit from the launching intent, shows
 * one subject at a time as radio buttons or check boxes built from its options, and sends each
 * answer as a JSON array of option ids before showing the next subject. A one-second interval
 * counts the limit down. Reaching zero, tapping 交卷, or getting a body back for the last subject's
 * answer calls endExam, which stops the timer and sends the end submission. currentSubjectNumber
 * and currentSubjectType are shared by the click handler, the upload and the selection check. The
 * score and status from the last answer go to ExamEndActivity, and when that screen returns, this
 * one reports RESULT_OK and closes.
 */
package com.shuyu.android.learning;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.shuyu.android.learning.api.RetrofitClient;
import com.shuyu.android.learning.data.model.AnswerResult;
import com.shuyu.android.learning.data.model.Exam;
import com.shuyu.android.learning.utils.IOCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MyExamActivity extends BaseActivity {


    /**
     * Names which input group holds the options of the subject on screen; only updateSubject
     * changes the current value.
     */
    public static enum SubjectType{
        Single,Multiple,Judge
    }

    Exam exam;
    Button next;
    Button commit;
    LinearLayout multipleSelection;
    RadioGroup singleSelection;
    RadioGroup judge;
    TextView question;
    TextView classify;
    TextView counterTimeText;
    /**
     * Index of the subject on screen between taps; the next handler moves it one ahead before
     * uploading, and onFailure moves it back.
     */
    private int currentSubjectNumber;
    /**
     * Limit in seconds, as convert splits it with % 60.
     */
    private int examTime;
    private SubjectType currentSubjectType = SubjectType.Single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exam);
        exam = (Exam)getIntent().getSerializableExtra("exam");
        // A missing or zero extra falls back to the exam's own limit, so the intent value wins
        // only when it is non-zero.
        examTime = getIntent().getIntExtra("examTime",0);
        if(examTime==0){
            examTime = exam.examTime;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initView must run before initData and startCounterTime, because both write into the
        // views it looks up.
        initView();
        initData();
        startCounterTime();
    }

    Subscription subscription;

    private void startCounterTime() {
        // The full limit is shown at once because interval emits its first value, 0, only after
        // one second, and that tick shows the same text again; with a limit of 90, 1分30秒 stays for
        // two seconds, then 1分29秒 follows, and emission 90 ends the exam.
        counterTimeText.setText(convert(examTime));
        // observeOn moves each tick to the main thread, since onNext writes to a TextView and
        // interval emits on a background scheduler.
        subscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // aLong counts ticks from 0, so limit minus it is the time left; the
                        // subtraction is done in long and then narrowed.
                        int duration = (int) (examTime-aLong);
                        if (duration <= 0) {
                            counterTimeText.setText("00分00秒");
                            // endExam unsubscribes first, so it runs once rather than on every
                            // later tick.
                            endExam();
                        } else {
                            counterTimeText.setText(convert(duration));
                        }
                    }
                });
    }

    /**
     * counterScore and status stay 0 unless the last subject's answer came back with a body, so
     * ending by timer or by 交卷 before then sends zeros to the end screen.
     */
    private int counterScore;
    private int status;

    /**
     * Sends the "E" submission with no subject or options; the end screen opens only when the
     * response has a body, and a failure leaves the user on this screen with 交卷 to send it again.
     */
    private void endExam() {
        // subscription is always set in onCreate before the timer, 交卷 or an upload response can
        // reach here.
        subscription.unsubscribe();
        IOCheck.check(new IOCheck.IOCallback() {
            // isInner is not read; the same request is sent either way.
            @Override
            public void onCallback(boolean isInner) {
                RetrofitClient.getInstance().getSYService()
                        .submitExamList(exam.examId, null, null, "E")
                        .enqueue(new Callback<AnswerResult>() {
                            @Override
                            public void onResponse(Call<AnswerResult> call, Response<AnswerResult> response) {
                                if (response.body() != null) {
                                    Intent intent = new Intent(getActivity(), ExamEndActivity.class);
                                    intent.putExtra("counterScore", counterScore);
                                    intent.putExtra("status", status);
                                    // Request code 2000 is matched in onActivityResult so that
                                    // this screen closes when the end screen returns.
                                    startActivityForResult(intent, 2000);
                                }
                            }

                            @Override
                            public void onFailure(Call<AnswerResult> call, Throwable t) {
                                commit.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), "交卷失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the end screen, cancel included, leads to RESULT_OK and finish, so
        // the caller sees the exam as done.
        if (requestCode==2000){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Converts seconds to 分/秒 text with no zero padding and the hour part dropped by the % 60,
     * e.g. 65 gives 1分5秒 and 3725 gives 2分5秒.
     */
    public static String convert(int second){
        int s = second % 60;
        int m = second / 60 % 60;
        return m + "分" + s + "秒";
    }

    private void initData() {

        // Made visible before the first subject's type is known; updateSubject then sets the
        // visibility of all three groups itself.
        singleSelection.setVisibility(View.VISIBLE);

        // With a null or empty list no subject is shown, and next keeps refusing because the
        // single group has no checked child.
        if(exam.subjectlist!=null&&exam.subjectlist.size()>0){
            updateSubject(exam.subjectlist.get(0));
        }

    }

    private void initView() {
        classify = findViewById(R.id.classify);
        question = findViewById(R.id.question);
        counterTimeText = findViewById(R.id.examDuration);
        next = findViewById(R.id.next);
        commit = findViewById(R.id.commit);
        singleSelection = findViewById(R.id.singleSelection);
        multipleSelection = findViewById(R.id.multipleSelection);
        judge = findViewById(R.id.judge);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isHasItemSelected()){
                    Toast.makeText(getActivity(),"请先选择答案",Toast.LENGTH_SHORT).show();
                    return;
                }
                // With three subjects, a tap on index 0 makes it 1, so subject 0 is sent and
                // subject 1 is shown after the response; a tap on index 2 makes it 3, which is not
                // below 3, so subject 2 is sent as the last one.
                currentSubjectNumber++;
                // Disabled until the upload's response or failure, so a second tap cannot move the
                // index on again.
                next.setEnabled(false);
                if(currentSubjectNumber<exam.subjectlist.size()){
                    uploadSubjectToServer(exam.subjectlist.get(currentSubjectNumber-1),false);
                }else{
                    // After the increment, currentSubjectNumber - 1 is the subject still on
                    // screen.
                    Exam.SubjectlistBean subjectlistBean = exam.subjectlist.get(currentSubjectNumber - 1);
                    System.out.println(subjectlistBean.subjectId);
                    uploadSubjectToServer(subjectlistBean,true);
                    // Hidden while the last answer is in flight; onFailure shows it again.
                    next.setVisibility(View.INVISIBLE);
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden so a second tap cannot send the end submission twice; endExam's onFailure
                // shows it again.
                commit.setVisibility(View.GONE);
                endExam();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // endExam may already have unsubscribed, hence the check; otherwise ticks could keep
        // calling into the destroyed screen.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Reads the checked options of the group for currentSubjectType, which still describes the
     * subject being sent, because updateSubject for the next subject runs only in the response.
     */
    private void uploadSubjectToServer(final Exam.SubjectlistBean subject, final boolean isEnd) {
        // Length one serves single and judge subjects, where the RadioGroup keeps at most one
        // button checked; array[0] stays null if none is.
        String[] array = new String[1];
        switch (currentSubjectType){
            case Single:
                for (int i = 0; i < singleSelection.getChildCount(); i++) {
                    RadioButton child = (RadioButton) singleSelection.getChildAt(i);
                    if(child.isChecked()){
                        array[0] = (String) child.getTag();
                    }
                }
                break;
            case Multiple:
                List<String> list = new ArrayList<>();
                for (int i = 0; i < multipleSelection.getChildCount(); i++) {
                    CheckBox child = (CheckBox) multipleSelection.getChildAt(i);
                    if(child.isChecked()){
                        list.add((String) child.getTag());
                    }
                }
                // Sized to the number of ticked boxes, so ticking two of four options gives a
                // two-element array of their tags.
                array = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    array[i] = list.get(i);
                }
                break;
            case Judge:
                for (int i = 0; i < judge.getChildCount(); i++) {
                    RadioButton child = (RadioButton) judge.getChildAt(i);
                    if(child.isChecked()){
                        array[0] = (String) child.getTag();
                    }
                }
                break;
        }

        // Gson turns the array into JSON array text, with a null entry written as null.
        final String optionIdJson =new Gson().toJson(array);
        IOCheck.check(new IOCheck.IOCallback() {
            @Override
            public void onCallback(boolean isInner) {
                Call<AnswerResult> call = RetrofitClient.getInstance().getSYService()
                        .submitExamList(exam.examId,subject.subjectId, optionIdJson, null);
                call.enqueue(new Callback<AnswerResult>() {
                    @Override
                    public void onResponse(Call<AnswerResult> call, Response<AnswerResult> response) {
                        if (isEnd) {
                            if (response.body() != null) {
                                // Kept so that endExam can put them in the end-screen intent after
                                // its own submission succeeds.
                                counterScore = response.body().data.examscore;
                                status = response.body().data.status;
                                endExam();
                            }
                        } else {
                            // Shown on any response, even one without a body; on failure the index
                            // steps back so the same subject is sent again.
                            next.setEnabled(true);
                            updateSubject(exam.subjectlist.get(currentSubjectNumber));
                        }
                    }
                    @Override
                    public void onFailure(Call<AnswerResult> call, Throwable t) {
                        // Returns the index to the subject still on screen, so in the last-subject
                        // case the next tap takes the last-subject branch again.
                        currentSubjectNumber--;
                        next.setEnabled(true);
                        // Needed after a failed last answer, where next was hidden.
                        next.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Returns true at the first checked child of the current type's group; the other two groups
     * are not looked at.
     */
    private boolean isHasItemSelected() {
        switch (currentSubjectType){
            case Single:
                for (int i = 0; i < singleSelection.getChildCount(); i++) {
                    RadioButton child = (RadioButton) singleSelection.getChildAt(i);
                    if(child.isChecked()){
                        return true;
                    }
                }
                break;
            case Multiple:
                for (int i = 0; i < multipleSelection.getChildCount(); i++) {
                    CheckBox child = (CheckBox) multipleSelection.getChildAt(i);
                    if(child.isChecked()){
                        return true;
                    }
                }
                break;
            case Judge:
                for (int i = 0; i < judge.getChildCount(); i++) {
                    RadioButton child = (RadioButton) judge.getChildAt(i);
                    if(child.isChecked()){
                        return true;
                    }
                }
                break;
        }
        return false;
    }


    private void updateSubject(Exam.SubjectlistBean subjectListBean) {
        // Type 0 is single choice, 1 multiple choice, and any other value true/false (judge).
        if(subjectListBean.subjecttype==0){
            classify.setText("单选题");
            currentSubjectType = SubjectType.Single;
            question.setText(subjectListBean.subject);
            singleSelection.setVisibility(View.VISIBLE);
            multipleSelection.setVisibility(View.GONE);
            judge.setVisibility(View.GONE);
            // Removing the old buttons also drops the previous choice, so isHasItemSelected starts
            // false for each subject.
            singleSelection.removeAllViews();
            for (int i = 0; i < subjectListBean.optionlist.size(); i++) {
                String optioncontent = subjectListBean.optionlist.get(i).optioncontent;
                String optionId =subjectListBean.optionlist.get(i).optionId;
                // Only single-choice options are filtered; an option without text or id gets no
                // button, so every tag read back is non-empty, while the multiple and judge
                // branches add every option as given.
                if(TextUtils.isEmpty(optioncontent)||TextUtils.isEmpty(optionId)){
                    continue;
                }
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setText(optioncontent);
                radioButton.setTag(optionId);
                // The listener does nothing; choices are read later by scanning the children.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });
                singleSelection.addView(radioButton);
            }
        }else if(subjectListBean.subjecttype==1){
            classify.setText("多选题");
            currentSubjectType = SubjectType.Multiple;
            question.setText(subjectListBean.subject);
            singleSelection.setVisibility(View.GONE);
            multipleSelection.setVisibility(View.VISIBLE);
            judge.setVisibility(View.GONE);
            multipleSelection.removeAllViews();
            for (int i = 0; i < subjectListBean.optionlist.size(); i++) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(subjectListBean.optionlist.get(i).optioncontent);
                checkBox.setTag(subjectListBean.optionlist.get(i).optionId);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });
                multipleSelection.addView(checkBox);
            }
        }else{
            classify.setText("判断题");
            currentSubjectType = SubjectType.Judge;
            question.setText(subjectListBean.subject);
            singleSelection.setVisibility(View.GONE);
            multipleSelection.setVisibility(View.GONE);
            judge.setVisibility(View.VISIBLE);
            judge.removeAllViews();
            for (int i = 0; i < subjectListBean.optionlist.size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setText(subjectListBean.optionlist.get(i).optioncontent);
                radioButton.setTag(subjectListBean.optionlist.get(i).optionId);
                judge.addView(radioButton);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back alone never leaves, since super.onBackPressed is not called; 取消 only shows a toast,
        // and 确定 closes with RESULT_OK without the end submission, after which onDestroy stops the
        // timer.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定要结束答题吗?放弃考试，您可能不会获得任何分数")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(getActivity(), "请继续答题", Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .show();
    }


}
