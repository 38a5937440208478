/*
 * Shows the integral history in a vertical RecyclerView backed by IntegralListAdapter. It
 * subscribes to DistanceSdk's score manager and gives the data of each emitted ResponseResult to
 * the adapter; the back button closes the screen.
 */
package com.lordavia.camerarange;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.adapter.IntegralListAdapter;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonui.view.WrapContentLinearLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import app.distancemeter.api.DistanceSdk;

public class IntegralHistoryActivity extends BaseActivity {
    public IntegralListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integera_history);
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackClick(v);
        });

        RecyclerView integralListView = findViewById(R.id.integralListView);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        integralListView.setLayoutManager(llm);
        adapter = new IntegralListAdapter(this, integralListView);
        integralListView.setAdapter(adapter);
        // The raw Observer does nothing on subscribe, error or completion, so after a failure the
        // list keeps whatever it last showed.
        DistanceSdk.getScoreManager().getIntegralHistory().subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {
                // Assumes each emission is a ResponseResult whose data is a List; any other type
                // throws ClassCastException here.
                adapter.setData((List) ((ResponseResult) value).getData());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Finishing returns to the previous screen on the back stack.
     */
    private void onBackClick(View v) {
        finish();
    }
}
