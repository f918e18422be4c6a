/*
 * Backs a list of Facebook friends in which position 0 is a header cell and every later row shows
 * a friend's name, avatar, score and rank, and an invite or challenge button. Each row view is
 * built on its first request, cached in views by position, and returned unchanged afterwards,
 * without using convertView. A score of -1 marks a friend who is not playing and gets an invite
 * button instead of a challenge. Clicking the button opens the Facebook apprequests dialog, and a
 * completed dialog disables the button and logs an analytics event.
 */
package com.fenlalor.brandomania.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.ActivityBase;
import com.fenlalor.brandomania.R;
import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.Friend;
import com.fenlalor.brandomania.util.ImageDownloader;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendsAdapter extends BaseAdapter {
	/**
	 * Attached to each cell as its tag.
	 */
	public static class ViewHolder {
		ImageView Avatar;
		TextView UserName;
		TextView Description;
		TextView txtCount;
		public CheckBox chbCheck;
		Button button;
		public Friend currentItem;
		LinearLayout llMainCell;
		LinearLayout llLevelTop;
		
	}

	protected LayoutInflater mInflater;
	protected Context context;
	/**
	 * The constructor replaces this initial list with the list it is given.
	 */
	public ArrayList<Friend> contentItems = new ArrayList<Friend>();
	Handler handler;
	protected int itemResourceId;
	ImageDownloader imageDownloader;
	ActivityBase acticity;
	private GameManager mgr;
	Friend me;
	/**
	 * One slot per item, null until that row is first built.
	 */
	public ArrayList<View> views;
	public FriendsAdapter( Context context, Handler handler, ArrayList<Friend> items, ActivityBase a, Friend me ){
		this.context = context;
		this.handler = handler;
		this.acticity = a;
		this.me = me;
		this.mInflater = LayoutInflater.from( context );
		this.itemResourceId = R.layout.friend_item;
		this.contentItems = items;
		this.imageDownloader = new ImageDownloader( context );
		this.mgr = GameManager.getGameManager( context );
		views = new ArrayList<View>( items.size() );
		// Filled with nulls so that set(position) in getView has a slot to replace.
		for(int x=0; x< items.size(); x++){
			views.add( null);
		}
	}
	
	@Override
	public int getCount() {
		return contentItems == null ? 0 : contentItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < contentItems .size() ? contentItems.get( position ) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Friend contentItem = contentItems .get(position);
		// A cached cell is returned as-is, so its contents reflect the friend data at the time it
		// was built.
		View cell = views.get( position );
		if( cell == null ) {
			cell = mInflater.inflate(itemResourceId, null);
			ViewHolder currentListHolder = new ViewHolder();
			currentListHolder.Avatar = (ImageView)cell.findViewById(R.id.imgIcon);
			currentListHolder.UserName = (TextView)cell.findViewById(R.id.txtLevelName);
			currentListHolder.Description = (TextView)cell.findViewById(R.id.txtLevelProgress);
			cell.setTag(currentListHolder);
			currentListHolder.button = (Button) cell.findViewById(R.id.btnStart);
			currentListHolder.llMainCell = (LinearLayout) cell.findViewById(R.id.llMainCell);
			currentListHolder.llLevelTop = (LinearLayout) cell.findViewById(R.id.llLevelTop);
			currentListHolder.txtCount = (TextView) cell.findViewById(R.id.txtCount);
			// One listener serves every row; the clicked friend is read back from the button's
			// tag.
			currentListHolder.button.setOnClickListener( this.onClick );
			// Width -1 is MATCH_PARENT. The height is replaced below depending on the position.
			cell.setLayoutParams(new AbsListView.LayoutParams( -1, (int) context.getResources().getDimension( R.dimen.level_cell_h ) )  );
			acticity.scaleRoot( cell, true, Resources.getFont(context) ); 
			views.set(position, cell);
			// The enabled state is copied once, when the row is built.
			currentListHolder.button.setEnabled(contentItem.buttonEnabled);
			// The header row hides the friend cell and binds no friend data, so the item at index
			// 0 is never shown as a friend.
			if (position==0) {
				currentListHolder.llLevelTop.setVisibility( View.VISIBLE );
				currentListHolder.llMainCell.setVisibility( View.GONE );
				cell.setLayoutParams(new AbsListView.LayoutParams( -1, (int) ( context.getResources().getDimension( R.dimen.level_top_h ) * acticity.screenCoef ) )  );
			} else {
				currentListHolder.llLevelTop.setVisibility( View.GONE );
				currentListHolder.llMainCell.setVisibility( View.VISIBLE );
				if (position == (contentItems .size() - 1)) {
					currentListHolder.llMainCell.setBackgroundResource( R.drawable.down_cell );
					// The last row gets the bottom background and 10 extra pixels before scaling;
					// for example, a dimension of 60 with screenCoef 1.5 gives (60 + 10) * 1.5 =
					// 105.
					cell.setLayoutParams(new AbsListView.LayoutParams( -1, (int) ( ( context.getResources().getDimension( R.dimen.level_cell_down_h )+10f ) * acticity.screenCoef ) )  );
				} else {
					currentListHolder.llMainCell.setBackgroundResource( R.drawable.middle_cell );
					cell.setLayoutParams(new AbsListView.LayoutParams( -1, (int) ( context.getResources().getDimension( R.dimen.level_cell_h )* acticity.screenCoef ) )  );
				}			
				currentListHolder.currentItem = contentItem;
				currentListHolder.UserName.setText( contentItem.name );
				currentListHolder.button.setTag(contentItem);
				// The user's own row hides the button; INVISIBLE keeps the button's space so the
				// layout stays aligned.
				currentListHolder.button.setVisibility( this.me.id.equals(contentItem.id) ? View.INVISIBLE : View.VISIBLE );
				currentListHolder.button.setText(this.acticity.getText(contentItem.score == -1 ? R.string.invite : R.string.challenge));
				
				// The label and the background both depend on the same test, score == -1.
				currentListHolder.button.setBackgroundResource( contentItem.score == -1 ? R.drawable.btn_small_green : R.drawable.btn_play_small);
				if (contentItem.picture != null) {

					// The friend is passed along with the URL and the target ImageView.
					imageDownloader.download(contentItem.picture.data.url,
							currentListHolder.Avatar, contentItem);
				}
				if (contentItem.score < 0) {
					currentListHolder.txtCount.setVisibility( View.INVISIBLE );
					currentListHolder.Description.setText(this.acticity.getString(R.string.not_playing));
				} else {
					currentListHolder.txtCount.setVisibility( View.VISIBLE );
					// The rank shown is the list position; because index 0 is the header, the
					// first friend row shows 1.
					currentListHolder.txtCount.setText(String.valueOf(position));
					currentListHolder.Description.setText(String.format(this.acticity.getString(R.string.score), contentItem.score));
				}
			}
		}
		return cell;
	}
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			SoundManager.playButtonSound();
			final Friend item = (Friend)view.getTag();

			Bundle params = new Bundle();
			// The recipient's id goes in "to", so the dialog targets a single friend.
			params.putString("frictionless", "1");
			params.putString("to", item.id );
			params.putString("title", FriendsAdapter.this.context.getText(item.score == -1 ? R.string.invite : R.string.challenge).toString());
			params.putString("message", FriendsAdapter.this.context.getText(R.string.challenge_invite_txt).toString());
			mgr.fb.facebook.dialog(FriendsAdapter.this.context, "apprequests", params,
					new Facebook.DialogListener() {
				@Override
						public void onFacebookError(FacebookError e) {
						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onComplete(Bundle values) {
							// Only a non-empty result counts as a sent request; a cancel or an
							// empty bundle leaves the button enabled.
							if( values.size() > 0 ){
								// Changes the model and the live button together, because the
								// cached cell is not rebuilt.
								item.buttonEnabled = false;
								view.setEnabled(false);
								if( item.score == -1 ) {
									mgr.addFriendInvited();
									Map<String,String> params = new HashMap<String,String>();
									// The counter is incremented first, so the logged total
									// includes this invite.
									params.put("total", String.valueOf(mgr.getFriendInvited()));
									FlurryAgent.logEvent( "friendInvited", params, false);
								} else {
									FlurryAgent.logEvent( "friendChallenged", null, false );
								}
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}
	};
}
