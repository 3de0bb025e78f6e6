/*
 * Supplies gallery items for the application's session list, each showing the session's service
 * name, its preview bitmap and a close button. The list GlobalApp returns at construction is kept
 * and read on every call; close taps are reported to CloseListener by position, leaving removal to
 * the listener.
 */
package com.welnenia.freerdpcore.presentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welnenia.freerdpcore.domain.WsdpSession;
import com.welvobex.sslvpn.R;

import java.util.List;

public class SessionAdapter extends BaseAdapter {
	
	private List<WsdpSession> mList;
	private SessionActivity mContext;
	LayoutInflater mInflater;
	private int mImageWidth = 0;
	private int mImageHeight = 0;	
	private CloseListener mCloseListener;
	
	public SessionAdapter(SessionActivity context, CloseListener closeListener)
	{
		super();
		mContext = context;
		mCloseListener = closeListener;
		GlobalApp app = (GlobalApp)mContext.getApplication();
		mList = app.getWsdpSessionList();
		mInflater = mContext.getLayoutInflater();
		// Get size
		View parentView = mContext.findViewById(R.id.session_root_view);
		// Previews are sized to a third of the session root view as measured when the adapter is
		// built; before that view is laid out both sizes read as 0.
		mImageWidth = parentView.getWidth()/3;
		mImageHeight = parentView.getHeight()/3;
		
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, and getItem then returns null.
		if (mList == null)
			return 0;
		
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		if (mList == null)
			return null;
		
		return mList.get(position);
	}

	public interface CloseListener
	{
		public void OnSessionClose(int pos);
	}
	private class Holder
	{
		ImageView mPreview;
		TextView  mTitle;
		ImageButton mBtnClose;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null)
		{
			view = mInflater.inflate(R.layout.rdp_session_gallery_item, null);
			holder = new Holder();
			holder.mTitle = view.findViewById(R.id.session_title);
			holder.mPreview = view.findViewById(R.id.session_preview);
			holder.mBtnClose = view.findViewById(R.id.btn_session_close);
			view.setTag(holder);
		} else
		{
			holder = (Holder) view.getTag();
		}
		// The listener is set on every bind because a recycled view's button would otherwise
		// report the position it was first bound to.
		holder.mBtnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCloseListener.OnSessionClose(position);
			}
		});
		// Title and preview are set on each bind since a recycled view may still show another
		// session.
		holder.mTitle.setText(mList.get(position).getServiceRdp().getService_name());
		holder.mPreview.setImageBitmap(mList.get(position).getPreview());
		
		ViewGroup.LayoutParams params = holder.mPreview.getLayoutParams();
		// Changes the height and width to the specified *pixels*
		params.height = mImageHeight;
		params.width = mImageWidth;
		holder.mPreview.setLayoutParams(params);
		
		return view;
	}

}
