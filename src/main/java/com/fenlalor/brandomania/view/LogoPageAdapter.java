/*
 * Splits a TasksList into pages of cols * rows logos for a ViewPager, and shows each page as a
 * GridView backed by LogoViewAdapter. Grids are inflated on demand in instantiateItem and removed
 * in destroyItem. The grid itself is the key object returned to the pager. Taps are forwarded to
 * the listener with the grid and the tapped GameTask.
 */
package com.fenlalor.brandomania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenlalor.brandomania.R;
import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.model.TasksList;

import java.util.ArrayList;

public class LogoPageAdapter extends PagerAdapter {
	
	public interface LogoClickListener {
		void onLogoClicked( GridView v, GameTask logo );
	}

	TasksList logoList;
	Context context;
	int cols;
	int rows;
	int pageSize;
	int pages;
	int logoSize;
	LogoClickListener listener;
	
	public LogoPageAdapter( Context c, TasksList ll, int cols, int rows, int logoSize, LogoClickListener l ){
		context = c;
		logoList = ll;
		this.cols = cols;
		this.rows = rows;
		this.listener = l;
		// cols and rows must both be nonzero, or the page count below divides by zero.
		this.pageSize = cols * rows;
		this.logoSize = logoSize;
		// Rounds up without floating point: 25 logos on a 3 by 4 grid gives (24 / 12) + 1 = 3
		// pages, and an empty pack gives (-1 / 12) + 1 = 1 page.
		pages = ((logoList.getPackSize() - 1) / pageSize) + 1;
	}
	
	@Override
	public int getCount() {
		return pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page n starts at logo index n * pageSize.
		ArrayList<GameTask> logos = logoList.getLogoSublist( position * pageSize, pageSize );
		GridView gridView = (GridView)LayoutInflater.from(context).inflate(R.layout.logo_grid_view, null);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setNumColumns(cols);
		LogoViewAdapter logoViewAdapter = new LogoViewAdapter( context, logos, logoSize );
		gridView.setAdapter(logoViewAdapter);
		gridView.setOnItemClickListener( onItemClickListener );
		container.addView( gridView );
		return gridView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object o) {
		// The page object is the view itself, so an identity check is enough.
		return view == o;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int pos, long id) {
			GridView gridView = (GridView) parent;
			// Positions are relative to this page's adapter, so the item comes from that grid's
			// own adapter and not from the full list.
			GameTask logo = (GameTask) gridView.getAdapter().getItem(pos);
			if( listener != null ) {
				listener.onLogoClicked(gridView, logo);
			}
		}
	};


}
