/*
 * Fetches up to 20 FAQ entries from the API service as soon as it is constructed and shows them in
 * rows of the layout the caller passes in. The list is empty until the answer arrives, and a
 * failed request or a non-zero code leaves it as it was. Which answers are expanded is kept in the
 * opened list, which onBindViewHolder reads and each row's click toggles, so the state survives
 * row recycling.
 */
package com.lordavia.commonui.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.QuestionBean;
import com.lordavia.commonapi.entiy.ResponseResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题列表。The adapter loads the questions from the server itself, so a screen only has to
 * set it on a list. A tap on a question shows or hides its answer.
 */
public class MoreQuestionsAdapter extends RecyclerView.Adapter<MoreQuestionsAdapter.ViewHolder> {
    /**
     * The number of questions requested from getQuestions.
     */
    private static final int QUESTION_COUNT = 20;

    private final Context context;
    private final int itemLayout;
    private final List<QuestionBean> questions = new ArrayList<>();
    /**
     * Holds the questions whose answer is shown. Membership uses List.contains and remove, so it
     * follows QuestionBean's equals.
     */
    private final List<QuestionBean> opened = new ArrayList<>();

    public MoreQuestionsAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        loadQuestions();
    }

    private void loadQuestions() {
        NetworkManager.getApiService().getQuestions(QUESTION_COUNT).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object answer) {
                ResponseResult result = (ResponseResult) answer;
                // A null payload is skipped too, so the previous questions stay on screen.
                if (result.getCode() == 0 && result.getData() != null) {
                    questions.clear();
                    questions.addAll((List<QuestionBean>) result.getData());
                    // The whole contents were replaced, so every row is redrawn rather than single
                    // items.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QuestionBean question = questions.get(position);
        holder.questionText.setText(question.getQuestion());
        holder.answerText.setText(question.getAnswer());
        // Visibility is set both ways on every bind, because a recycled holder keeps the state of
        // the row it showed last.
        holder.answerText.setVisibility(opened.contains(question) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the question was not open, so one tap adds it and the next
            // tap removes it.
            if (!opened.remove(question)) {
                opened.add(question);
            }
            // Rebinding only this row runs the visibility check above again.
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView questionText;
        final TextView answerText;

        ViewHolder(View view) {
            super(view);
            questionText = view.findViewById(R.id.tv_question);
            answerText = view.findViewById(R.id.tv_answer);
        }
    }
}
