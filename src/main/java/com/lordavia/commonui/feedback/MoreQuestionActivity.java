/*
 * Sets up the FAQ screen: a back button, a button that opens NewFeedBackActivity, and a list whose
 * adapter fetches the questions by itself. The list uses WrapContentLinearLayoutManager and the
 * question_item_vip row layout.
 */
package com.lordavia.commonui.feedback;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.R;
import com.lordavia.commonui.feedback.adapter.MoreQuestionsAdapter;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;

/**
 * 常见问题页：the server's FAQ list, and a way on to the feedback form.
 */
public class MoreQuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_question);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.feedback).setOnClickListener(v -> startActivity(new Intent(this, NewFeedBackActivity.class)));
        RecyclerView list = findViewById(R.id.more_questions_rv);
        list.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Nothing more is needed to fill the list, because the adapter starts its request in its
        // constructor.
        list.setAdapter(new MoreQuestionsAdapter(this, R.layout.question_item_vip));
    }
}
