/*
 * RecyclerView adapter that shows photos as a grid of square PhotoItem tiles. The constructor
 * sizes each tile for five columns from the given width. onBindViewHolder draws position 0 as a
 * camera tile when PhotoSelectorDomain.isRecent is set; every other tile gets its image and a
 * checkbox whose state comes from the selected list. Taps on a tile's check area and on its image
 * are passed to the two listeners from the setters, which must be set before the user taps. update
 * refills the list in place and redraws every tile.
 */
package com.photoselector.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.photoselector.R;
import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.ExImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorAdapters extends RecyclerView.Adapter<PhotoSelectorAdapters.MyViewHolder> {
    private static final int VIEWTYPE_ONE=1;
    private static final int VIEWTYPE_TWO =2;
   private  Context context;
    /**
     * The adapter only reads this list, in onBindViewHolder; getSelected returns the same list
     * object, so callers add and remove entries on it.
     */
    private List<PhotoModel> selected =new ArrayList<PhotoModel>();//已经选中的图片
    public   PhotoSelectorAdapters.OnCheckClickListener onClickListener;
    public   PhotoSelectorAdapters.OnImageClickListener onImageClickListener;
    private List<PhotoModel> modellist =new ArrayList<PhotoModel>();//图片数据
    private AbsListView.LayoutParams itemLayoutParams;
    private int itemWidth;

    public PhotoSelectorAdapters(Context context,List<PhotoModel> modellist,int width) {
        this.context=context;
        // Keeps the caller's list object rather than a copy, so update clears and refills that
        // same list for the caller too.
        this.modellist=modellist;
        setItemWidth(width,5);
    }
    public List<PhotoModel> getSelected(){
        return  selected;
    }
    public void setItemWidth(int windowsWidth,int horizontalNum) {
        int horizontalSpace = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
        // Five columns share the width minus four gaps, with integer division; for example 1080 px
        // and a 4 px gap give (1080 - 16) / 5 = 212 px per tile.
        this.itemWidth = (windowsWidth - (horizontalNum - 1) * horizontalSpace) / horizontalNum;
        //当前view每个item宽高都是itemWidht的个性高宽
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }
    @Override
    public PhotoSelectorAdapters.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types build the same PhotoItem; any type other than 1 or 2 would return null,
        // but getItemViewType yields only those two.
        PhotoSelectorAdapters.MyViewHolder holder=null;
        if(viewType==VIEWTYPE_ONE){
            PhotoItem photoItem=new PhotoItem(context);
             holder =new PhotoSelectorAdapters.MyViewHolder(photoItem);
        }else if(viewType==VIEWTYPE_TWO){
            PhotoItem photoItem=new PhotoItem(context);
            holder =new PhotoSelectorAdapters.MyViewHolder(photoItem);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoSelectorAdapters.MyViewHolder holder, final int position) {
        final PhotoModel model = modellist.get(position);

        // Position 0 is the camera tile in the recent photos only; in any other album it is a photo.
        if (getItemViewType(position)==VIEWTYPE_ONE && PhotoSelectorDomain.isRecent) {
            // VIEWTYPE_ONE is only given to position 0, so this check always holds here; the
            // camera tile also sets the loader's camera flag and hides the checkbox.
            if (position == 0) {
                holder.photoItem.setSelected(false);
                ExImageLoader.getInstance().setOpenCamera(true);
                ExImageLoader.getInstance().displayImage("assets://takephoto_icon.png",holder.photoItem.ivPhoto);
                holder.photoItem.cbPhoto.setVisibility(View.GONE);
            }
        } else {
            holder.photoItem.cbPhoto.setVisibility(View.VISIBLE);
            holder.photoItem.setImageDrawable(modellist.get(position));
            // Checked state comes from PhotoModel equality against the selected list, so a
            // recycled tile never keeps an earlier item's check mark.
            holder.photoItem.setSelected(selected.contains(model));
        }
        // Handlers are set again on every bind so they capture this bind's model and position; a
        // listener left unset throws on tap.
        holder.photoItem.check_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.OnCheckClickListener(model,position,holder.photoItem);
            }
        });
        holder.photoItem.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClickListener.OnImageClickListener(modellist,model,position,holder.photoItem);
            }
        });
    }
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return VIEWTYPE_ONE;
        }else{
            return VIEWTYPE_TWO;
        }
    }
    @Override
    public int getItemCount() {
        return modellist!=null?modellist.size():0;
    }
    /**
     * A null list is ignored; otherwise contents are copied into the held list and every tile is
     * rebound.
     */
    public  void update(List<PhotoModel> models){
        if(models!=null){
            modellist.clear();
            for(PhotoModel photoModel:models){
                modellist.add(photoModel);
            }
            notifyDataSetChanged();
        }
    }
    public void setOnCheckClickListener(OnCheckClickListener onClickListener){
        this.onClickListener=onClickListener;
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        PhotoItem photoItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            photoItem =(PhotoItem)itemView;
            // Every holder shares the one params object built in setItemWidth, so all tiles are
            // itemWidth square.
            itemView.setLayoutParams(itemLayoutParams);
        }
    }
    public interface OnCheckClickListener {
        public void OnCheckClickListener(PhotoModel model, int position, PhotoItem photoItem);
    }
    public interface OnImageClickListener{
        void OnImageClickListener(List<PhotoModel> models, PhotoModel photoModel,int position, PhotoItem photoItem);
    }
    public void setOnImageClickListener(OnImageClickListener onClickListener){
        this.onImageClickListener=onClickListener;
    }
}
