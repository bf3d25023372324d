/*
 * Feeds a ListView of questions, each row showing the question text, its time and a reply status.
 * Rows are reused through the ViewHolder kept as the view tag. A question counts as replied when
 * its answer is non-null, which also switches the status label to the main color with a colored
 * background.
 */
package cn.soltetro.smartclassroom.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.smartclassroom.R;
import cn.soltetro.smartclassroom.model.Question;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Kept by reference, so the list shown is the caller's list, refreshed only after
     * notifyDataSetChanged.
     */
    private List<Question> dataList;

    public QuestionListAdapter(Context context, List<Question> dataList) {
        mContext = context;
        // LayoutInflater用于将布局文件转换为View对象
        mLayoutInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size(); // 数据的条数
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position); // 返回集合中指定位置处的对象
    }

    @Override
    public long getItemId(int position) {
        return position; // 直接返回引索值即可
    }

    // view是一条item的布局，parent是ListView的引用
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d("QuestionListAdapter", "getView: position=" + position + ";convertView=" + view);
        // 优化ListView性能
        ViewHolder mViewHolder;
        // Only a null convertView leads to inflating and looking up the child views; otherwise the
        // saved holder is reused.
        if (view == null) {
            // 加载item的layout
            view = mLayoutInflater.inflate(R.layout.layout_quesion, null);
            mViewHolder = new ViewHolder();
            mViewHolder.questionTV = (TextView) view.findViewById(R.id.questionTV);
            mViewHolder.questionTimeTV = (TextView) view.findViewById(R.id.questionTimeTV);
            mViewHolder.questionStatusTV = (TextView) view.findViewById(R.id.questionStatusTV);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        Question question = dataList.get(position);
        mViewHolder.questionTV.setText(question.getQuestion());
        // Whatever getQuestionTime returns is shown as is, with no formatting here.
        mViewHolder.questionTimeTV.setText(question.getQuestionTime());
        if (question.getAnswer() != null) {
            // The two-argument getColor needs API level 23 or later; the null theme means the
            // color is resolved without a theme.
            mViewHolder.questionStatusTV.setTextColor(mContext.getResources().getColor(R.color.mainColor, null));
            mViewHolder.questionStatusTV.setBackgroundResource(R.drawable.status_main_color);
            mViewHolder.questionStatusTV.setText("已回复");
        } else {
            // A recycled row may come from a replied question: back to the plain look.
            mViewHolder.questionStatusTV.setTextColor(mViewHolder.questionTimeTV.getTextColors());
            mViewHolder.questionStatusTV.setBackgroundResource(0);
            mViewHolder.questionStatusTV.setText("未回复");
        }
        return view;
    }

    private class ViewHolder {
        public TextView questionTV;
        public TextView questionTimeTV;
        public TextView questionStatusTV;
    }
}
