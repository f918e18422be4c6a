/*
 * Supplies tiles for an Android adapter view from a list of GameTask entries, inflating a shared
 * logo layout sized to logoSize and filling it in setupView. A guessed logo shows its full image
 * dimmed, with the status view visible; an unguessed one shows its plain image fully opaque.
 * Images are decoded either at once or by an ImageViewSetter posted to WorkerThread, whose
 * process() fills the bitmap that postProcess() then assigns. invalidateView redraws a tile from
 * the GameTask kept in its tag, so it only works on views already passed through setupView.
 */
package com.fenlalor.brandomania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlalor.brandomania.R;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.util.ImageUtil;
import com.fenlalor.brandomania.util.WorkerThread;

import java.util.ArrayList;

public class LogoViewAdapter extends BaseAdapter {

    private ArrayList<GameTask> logos;
    private Context context;
    int logoSize;
    boolean isFirstPage;

    public LogoViewAdapter(Context context, ArrayList<GameTask> logos, int logoSize) {
        this.context = context;
        this.logos = logos;
        this.logoSize = logoSize;
    }

    @Override
    public int getCount() {
        return logos.size();
    }

    @Override
    public Object getItem(int position) {
        return logos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    /**
     * Affects only later setupView calls; tiles already bound keep their images.
     */
    public void setFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.logo_image_view, null);
            ViewGroup.LayoutParams lp = view.findViewById(R.id.logoImageView).getLayoutParams();
            // The size is set only when a tile is first inflated; recycled views keep whatever
            // size they were created with.
            lp.width = lp.height = logoSize;
        }
        setupView(view, logos.get(position));
        return view;
    }

    void setupView(View view, GameTask logo) {
        ImageView iv = (ImageView) view.findViewById(R.id.logoImageView);
        // On the first page, empty image views are filled synchronously; otherwise loading goes to the worker thread
        boolean immediate = isFirstPage && iv.getDrawable() == null;
        if (GameManager.getGameManager(context.getApplicationContext()).isLogoGuessed(logo.name)) {
            if (immediate) {
                iv.setImageBitmap(ImageUtil.getLogoImage(context, "logos/" + logo.image_full, logoSize));
            } else {
                WorkerThread.getInstance().post(new ImageViewSetter(iv, "logos/" + logo.image_full));
            }
            // On the 0–255 scale, 85 leaves the guessed image at about one third opacity.
            iv.setAlpha(85);
            view.findViewById(R.id.logoStatusView).setVisibility(View.VISIBLE);
        } else {
            if (immediate) {
                iv.setImageBitmap(ImageUtil.getLogoImage(context, "logos/" + logo.image, logoSize));
            } else {
                WorkerThread.getInstance().post(new ImageViewSetter(iv, "logos/" + logo.image));
            }
            iv.setAlpha(255);
            view.findViewById(R.id.logoStatusView).setVisibility(View.INVISIBLE);
        }
        // Stored so invalidateView can recover which task this tile shows.
        view.setTag(logo);
    }

    public void invalidateView(View v) {
        GameTask logo = (GameTask) v.getTag();
        setupView(v, logo);
    }

    private class ImageViewSetter extends WorkerThread.MyAsyncTask {

        ImageView imageView;
        String fileName;
        Bitmap bitmap;

        private ImageViewSetter(ImageView iv, String fileName) {
            imageView = iv;
            this.fileName = fileName;
        }

        @Override
        public void postProcess() {
            imageView.setImageBitmap(bitmap);
            // Drops the file name and bitmap references once the image view holds the bitmap.
            fileName = null;
            bitmap = null;
        }

        @Override
        public void process() {
            bitmap = ImageUtil.getLogoImage(context, fileName, logoSize);
        }
    }
}
