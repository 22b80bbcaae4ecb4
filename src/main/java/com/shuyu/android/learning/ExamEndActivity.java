package com.shuyu.android.learning;

import android.os.Bundle;
import android.widget.TextView;

/**
 * End screen of an exam: shows the score ("counterScore") and whether it was passed ("status", 1
 * passed). The back key closes it.
 */
public class ExamEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_end);
        TextView score = findViewById(R.id.score);
        TextView status = findViewById(R.id.status);
        score.setText("得分：" + getIntent().getIntExtra("counterScore", 0));
        status.setText(getIntent().getIntExtra("status", 0) == 1 ? "通过" : "未通过");
    }
}
