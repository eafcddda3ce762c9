/*
 * Shows library items as a grid of square thumbnails of side imageWidth, with a centred play icon
 * and a selection overlay on top. Thumbnails are loaded through ImageLoader, which is also given
 * the play icon view. Selection is kept per position in a SparseBooleanArray that toggleSelection,
 * selectView and removeSelection change; each change calls notifyDataSetChanged so getView shows
 * or hides the overlay. The list passed in is kept as libraryList and drives getCount, getView and
 * remove.
 */
package com.quaviro.knogdroid.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaviro.knogdroid.cache.ImageLoader;
import com.quaviro.knogdroid.dto.LibraryItemDTO;
import com.valnotec.expose.R;

import java.util.ArrayList;

public class LibraryAdapter extends ArrayAdapter<LibraryItemDTO> {

    private LayoutInflater inflater;
    private int layoutId, imageWidth;
    /**
     * The same list object handed to the superclass; getCount, getView and remove use it directly.
     */
    private ArrayList<LibraryItemDTO> libraryList;
    int mGalleryItemBackground;
    private ImageLoader imageLoader;

    public LibraryAdapter(Context context, int resource,
                          ArrayList<LibraryItemDTO> objects, int imageWidth) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        this.layoutId = resource;
        this.libraryList = objects;
        this.imageWidth = imageWidth;

        // get values from xml
        imageLoader = new ImageLoader(context);
        TypedArray attr = context.obtainStyledAttributes(R.styleable.galleryStyle);
        // If the theme does not set it, the value is 0.
        mGalleryItemBackground = attr.getResourceId(R.styleable.galleryStyle_android_galleryItemBackground, 0);
        // The TypedArray must be recycled once the value has been read.
        attr.recycle();
    }


    @Override
    public int getCount() {
        return libraryList.size();
    }

    public TypedArray obtainStyledAttributes(int set) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an item's ID changes when items before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // if view is null then initialize it by using view holder
        if (convertView == null) {

            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.imageview = (ImageView) convertView
                    .findViewById(R.id.library_item_iv);
            holder.previewPlayIV = (ImageView) convertView
                    .findViewById(R.id.preview_play_iv);

            holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Sizes are set only when a view is inflated; recycled views keep these parameters.
            holder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
                    imageWidth, imageWidth));

            holder.selectRL = (RelativeLayout) convertView.findViewById(R.id.select_rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
            holder.selectRL.setLayoutParams(layoutParams);

            // The play icon is a quarter of the cell, for example 50x50 for a 200 px cell (integer
            // division, so 203 also gives 50), centred over the thumbnail.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(imageWidth / 4, imageWidth / 4);
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            holder.previewPlayIV.setLayoutParams(layoutParams1);

            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        LibraryItemDTO itemDTO = libraryList.get(position);

        imageLoader.DisplayImage(itemDTO, holder.imageview, holder.previewPlayIV, imageWidth);

        // SparseBooleanArray.get returns false for positions never stored, so unselected positions
        // need no entry.
        if (mSelectedItemsIds.get(position)) {
            holder.selectRL.setVisibility(View.VISIBLE);
        } else {
            holder.selectRL.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void remove(LibraryItemDTO item) {
        // Removes from libraryList directly and then redraws the grid.
        libraryList.remove(item);
        notifyDataSetChanged();
    }

    //class which holds all components
    static class ViewHolder {
        ImageView imageview;
        ImageView previewPlayIV;
        RelativeLayout selectRL;
    }

    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public void toggleSelection(int position) {
        // Flips the stored state: a position absent from the array reads as false and so becomes
        // selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            // Deleting rather than storing false keeps only selected positions in the array, so
            // its size is the selection count.
            mSelectedItemsIds.delete(position);
        }

        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array, not a copy.
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // A new array replaces the old one, so a reference obtained earlier from getSelectedIds
        // keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

}
