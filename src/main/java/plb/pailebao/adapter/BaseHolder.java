/*
 * Generic RecyclerView holder base: the constructor keeps the item view and its Context, then
 * calls the subclass findViewById hook at once, so subclasses bind their views before any data
 * arrives through setDatas.
 */
package plb.pailebao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder{
    protected Context mContext;
    protected View mView;
    protected List<T> mDatas;//数据
    protected int position;
    public BaseHolder(View itemView) {
        super(itemView);
        mView = itemView;
        mContext = mView.getContext();
        // Runs inside the super constructor, so subclass fields with initializers are not yet
        // assigned when this hook executes.
        findViewById(itemView);

    }


    /**控件初始化
     * @param itemView*/
    protected abstract void findViewById(View itemView);



    public void init(){

    };


    public void setDatas(List<T> datas,int position){
        this.mDatas = datas;
        this.position = position;
    }


    public void onViewDetachedFromWindow() {


    }
}
