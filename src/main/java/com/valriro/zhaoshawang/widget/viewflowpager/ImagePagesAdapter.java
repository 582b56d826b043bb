/*
 * Supplies the pages of a pager built on RecyclingPagerAdapter, each showing either a remote image
 * loaded through a Volley ImageLoader or a local drawable resource, depending on which constructor
 * built the adapter. getCount reports the list size, or Integer.MAX_VALUE once
 * setInfiniteLoop(true) is called and the list has items. getView maps each pager position back
 * into the list through getPosition. Each page's clickable view carries its position as a tag,
 * which the click handler hands to the onItemViewPage listener.
 */
package com.valriro.zhaoshawang.widget.viewflowpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valriro.zhaoshawang.R;

import java.util.List;

public class ImagePagesAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<String> imageSrcList;
    private ImageLoader imageLoader;
    private List<Integer> localImageSrcList;

    private boolean isInfiniteLoop;
    private int size;
    private onItemViewPage mListener;

    public ImagePagesAdapter(Context context, List<String> imageSrcList, onItemViewPage listener, ImageLoader imageLoaderm) {
        this.context = context;
        this.imageLoader = imageLoaderm;
        this.imageSrcList = imageSrcList;
        this.mListener = listener;
        // The size is read once here and later serves as the modulus in getPosition.
        this.size = imageSrcList.size();
        isInfiniteLoop = false;
    }

    public ImagePagesAdapter(Context context, List<Integer> localImageSrcList, onItemViewPage listener) {
        this.context = context;
        this.localImageSrcList = localImageSrcList;
        this.mListener = listener;
        // With a null list, size stays 0 and getCount returns 0, so no pages are requested.
        if (localImageSrcList != null) {
            this.size = localImageSrcList.size();
        }
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {

        // With infinite looping on and pictures to show, the pager is given Integer.MAX_VALUE
        // pages, and getPosition folds each one back into the list.
        if (imageSrcList != null) {
            return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : imageSrcList.size();
        } else if (localImageSrcList != null) {
            return isInfiniteLoop && size > 0 ? Integer.MAX_VALUE : localImageSrcList.size();
        } else {
            return 0;
        }
    }

    /**
     * With looping on and 3 images, pager position 7 becomes 7 % 3 = 1. Calls come only from
     * getView, which the pager makes only when getCount reports pages, so size is above 0 here.
     */
    private int getPosition(int position) {
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_viewpager, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is set on every bind because a recycled view still holds the previous page's
        // position.
        holder.view.setTag(position);
        holder.imageView.setTag("img" + position);

        if (imageLoader != null && imageSrcList != null) {
            holder.imageView.setImageUrl(imageSrcList.get(getPosition(position)), imageLoader);
        } else if (localImageSrcList != null) {
            holder.imageView.setBackgroundResource(localImageSrcList.get(getPosition(position)));
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the raw pager position from the tag, not the folded one, so
                // with looping on it can exceed the list size.
                mListener.onItemSelectPosition((int) v.getTag());
            }
        });
        return convertView;
    }

    /**
     * Caches the image view and the clickable view, and is stored as the convertView tag so that
     * recycled pages skip findViewById.
     */
    private static class ViewHolder {
        View view;
        NetworkImageView imageView;

        ViewHolder(View view) {
            imageView = (NetworkImageView) view.findViewById(R.id.imageview);
            this.view = view.findViewById(R.id.clkview);
        }
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }


    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagesAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returns the adapter so that the call can be chained after construction.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

}
