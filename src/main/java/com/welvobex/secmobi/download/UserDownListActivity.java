/*
 * Shows the user's download records as a swipeable list. It lets the user open a finished file,
 * pause or resume a transfer, or delete a record. The list is loaded from DownloadDB on a
 * background thread and sorted by DownItemCamparator. Each onResume reloads it and registers
 * DownloadStatusReceiver, which stays registered until onPause. While registered, status
 * broadcasts from SPDownloadManager patch single rows in place or trigger a full reload. Row views
 * keep their widgets and current position in a DownItemViewHolder, whose click handler sends
 * pause, resume and delete requests back to SPDownloadManager.
 */
package com.welvobex.secmobi.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.utils.Util;
import com.secure.comm.utils.SPIntentUtil;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the adapter's item list as the only in-memory copy of the records. The receiver, the load
 * task and the row click handlers all read or write it on the main thread.
 */
public class UserDownListActivity extends FragmentActivity implements View.OnClickListener {

    private LayoutInflater mInflater;
    private ListView mDownList;
    private DownListAdapter mDownAdapter;
    /**
     * Created once in onCreate and reused for every register and unregister pair, so onResume and
     * onPause must stay balanced.
     */
    private DownloadStatusReceiver mDownReceiver;
	/**
	 * Holds the notification manager used to cancel the download notification when a downloading
	 * row is deleted.
	 */
	private DownloadNotify mNotify;
    /**
     * Formats a record's timestamp for display in fillValues. The locale is the default captured
     * when the class is first loaded.
     */
    static SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
    private ImageView return_button;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen through Language, so resources and layouts
        // inflated by this activity follow that setting.
        super.attachBaseContext(Language.setLocale(newBase));
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_downlist);

        this.mNotify = new DownloadNotify();
        this.mNotify.create(this);
        this.mInflater = LayoutInflater.from(this);
        this.mDownList = findViewById(R.id.user_download_list);
        this.mDownAdapter = new DownListAdapter();
        this.mDownList.setAdapter(this.mDownAdapter);

        this.return_button = findViewById(R.id.return_button);
        this.return_button.setOnClickListener(this);

        this.mDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Tapping a row only acts on finished downloads; rows in any other state ignore
                // the tap.
                DownItem item = (DownItem) mDownList.getItemAtPosition(i);
                // 11: download finished
                if(item.downstat == DownItem.STAT_OK){
                    final File file= new File(item.path_local);
                    if(file.exists()){
                        try{
                            Intent ins=new Intent(Intent.ACTION_VIEW);
                            String resUrl;
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The authority string must match a FileProvider declared by the
                                // app. If it does not, getUriForFile throws, and the catch below
                                // shows the error as a toast.
                                uri= FileProvider.getUriForFile(getApplicationContext(), "com.welvobex.connectmini.fileProvider",file);
                                ins.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else{
                                uri =  Uri.fromFile(file);
                            }
                            resUrl=uri.toString();
                            // The MIME type is derived from the URI string, so the system picks a
                            // viewer that suits the file.
                            ins.setDataAndType(uri, Util.getMimeType(resUrl));
                            startActivity(ins);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            Toast.makeText(UserDownListActivity.this,"无法打开文件: "+e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // Shown when the database still lists the record as finished but the file
                        // is gone from storage.
                        SPPopupMsgBox.popup(UserDownListActivity.this,"无法打开文件","文件已经不存在");
                    }
                }
            }
        });
        // The empty view takes the list's place whenever the adapter reports zero items, including
        // before the first load finishes.
        this.mDownList.setEmptyView(findViewById(R.id.user_down_list_empty));

	    this.mDownReceiver = new DownloadStatusReceiver();
	}

	@Override
	protected void onResume() {
	    // Reloading on every resume picks up changes made while the receiver was unregistered
	    // during onPause.
	    new ItemLoadTask().execute();
	    // Registered after the reload is started, so broadcasts from here on patch the rows that
	    // the task loads.
	    SPIntentUtil.registLocalReceiver(this, SPDownloadManager.BROADCAST, this.mDownReceiver);
		super.onResume();
	}

    @Override
    protected void onPause() {
        // Paired with the registration in onResume. No broadcast reaches this activity while it is
        // paused.
        SPIntentUtil.unregistLocalReceiver(this, this.mDownReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
	    int id = v.getId();
	    if(id == R.id.return_button){
	        this.onBackPressed();
        }

    }

    /**
     * Binds one row's widgets and handles clicks on its control icon and delete button. The
     * position field is rewritten by each fillValues call, so a click looks up the record
     * currently shown in that row.
     */
    private class DownItemViewHolder implements View.OnClickListener{
	    TextView pgmname;
        TextView pgmtime;
	    ImageView progress_image;
        TextView progress_text;
        ImageView state_image;
        TextView state_text;
        ImageView img_control;
        LinearLayout delete;
        int position;
        SwipeLayout swipe;

        @Override
        public void onClick(View v) {
            if(v == this.img_control) {
                DownItem item = (DownItem) mDownList.getItemAtPosition(this.position);
                // 1: downloading, 0: waiting
                if(item.downstat == DownItem.STAT_DOWN || item.downstat == DownItem.STAT_NONE){
                    // A request is sent for the row's database id. The row itself changes only
                    // when the resulting status broadcast arrives.
                    SPDownloadManager.pauseDownload(UserDownListActivity.this, item.id);
                }
                else {
                    // Resuming is refused while offline, so a download is not restarted only to
                    // fail at once.
                    if(Util.isConnected(UserDownListActivity.this))
                        SPDownloadManager.resumeDownload(UserDownListActivity.this,item.id);
                    else
                        Toast.makeText(UserDownListActivity.this,"请确保网络正常然后重试!",Toast.LENGTH_LONG).show();
                }
            }
            else if(v == this.delete) {
                SPPopupMsgBox.msgbox(UserDownListActivity.this, "提醒", "同时删除下载的本地文件？", new SPPopupClosedListener() {
                    @Override public void onDismissPositive(DialogInterface dialog) {
                        // The two buttons differ only in the flag passed to delete. The download
                        // notification is cancelled only when the deleted item was still downloading.
                        DownItem item = (DownItem)mDownList.getItemAtPosition(position);
                        // The item is read again inside the callback, so the position is resolved
                        // when the dialog closes rather than when it opened.
                        SPDownloadManager.delete(UserDownListActivity.this, item.id, false);
                        if(item.downstat == DownItem.STAT_DOWN)
                            mNotify.mNotifyMgr.cancel(DownloadServiceCtrl.NotifyID.DOWNLOAD);
                        swipe.close();
                    }
                    @Override public void onDismissNegative(DialogInterface dialog) {
                        DownItem item = (DownItem)mDownList.getItemAtPosition(position);
                        SPDownloadManager.delete(UserDownListActivity.this, item.id, true);
                        if(item.downstat == DownItem.STAT_DOWN)
                            mNotify.mNotifyMgr.cancel(DownloadServiceCtrl.NotifyID.DOWNLOAD);
                        swipe.close();
                    }
                }, "否", "是", "取消");
            }
        }
    }


	/**
	 * Builds swipe rows whose hidden delete action pulls out from the side.
	 */
	private class DownListAdapter extends BaseSwipeAdapter {

	    /**
	     * Replaced wholesale by ItemLoadTask and patched in place by DownloadStatusReceiver.
	     */
	    private List<DownItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DownItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, so they do not follow a record when the list is
            // resorted.
            return i;
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipe_item;
        }

        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            // A holder is created only when a new row view is inflated. It is stored as the view's
            // tag so fillValues can retrieve it.
            DownItemViewHolder holder = new DownItemViewHolder();
            SwipeLayout v= (SwipeLayout)(mInflater.inflate(R.layout.download_list_item, viewGroup, false));
            //set show mode.
            v.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.pgmname = v.findViewById(R.id.user_down_item_pgmname);
            holder.pgmtime = v.findViewById(R.id.user_down_item_pgmtime);
            holder.progress_image = v.findViewById(R.id.down_image_progress);
            holder.progress_text = v.findViewById(R.id.down_text_progress);
            holder.state_image = v.findViewById(R.id.down_image_state);
            holder.state_text = v.findViewById(R.id.down_text_state);
            holder.img_control = v.findViewById(R.id.img_control);
            holder.delete= v.findViewById(R.id.delete);
            v.setTag(holder);

            // The holder acts as the click listener for both buttons and tells them apart by
            // comparing the clicked view with its fields.
            holder.img_control.setOnClickListener(holder);
            holder.delete.setOnClickListener(holder);
            holder.swipe=v;
            return v;

        }

        @Override
        public void fillValues(int i, View view) {
            DownItemViewHolder holder = (DownItemViewHolder) view.getTag();
            holder.position = i;
            DownItem item = this.items.get(i);
            // When a record has no name, its media URL is shown as the title instead.
            if (TextUtils.isEmpty(item.name))
                holder.pgmname.setText(item.url_media);
            else {
                String title = item.name;
                if (item.name.indexOf(' ') != -1) {
                    title = item.name;
                }
                holder.pgmname.setText(title);
            }
            // playtime is multiplied by 1000 to get milliseconds. The long literal keeps the
            // product in long arithmetic, so large second values do not overflow an int.
            holder.pgmtime.setText(FMT_DATETIME.format(new Date(item.playtime * 1000L)));

            if (item.downstat == DownItem.STAT_OK) {
                holder.state_image.setImageResource(R.drawable.downend);
                // Drawable levels run from 0 to 10000, so a finished row shows a full bar.
                holder.progress_image.setImageLevel(10000);
                holder.progress_text.setText("");
                ((View) holder.img_control.getParent()).setVisibility(View.GONE);
                holder.state_text.setText("");
            } else {
                holder.state_image.setImageResource(R.drawable.downing);
                // Scales a 0–100 percentage to the 0–10000 level range. For example, 37% gives
                // level 3700.
                holder.progress_image.setImageLevel(item.progress * 100);
                holder.progress_text.setText(item.progress + "%");
                ((View) holder.img_control.getParent()).setVisibility(View.VISIBLE);
                switch (item.downstat) {
                    case DownItem.STAT_NONE:
                        holder.state_text.setText("待下载");
                        // Waiting and downloading rows both show the pause icon, which matches the
                        // click handler sending pause in both states.
                        holder.img_control.setImageResource(R.drawable.down_pause);
                        break;
                    case DownItem.STAT_DOWN:
                        holder.state_text.setText("下载中");
                        holder.img_control.setImageResource(R.drawable.down_pause);
                        break;
                    case DownItem.STAT_PAUSE:
                        holder.state_text.setText("已暂停");
                        // Paused and failed rows show the continue icon, and a click on it resumes
                        // the download.
                        holder.img_control.setImageResource(R.drawable.down_goon);
                        break;
                    case DownItem.STAT_ERROR:
                        holder.state_text.setText("已失败");
                        holder.img_control.setImageResource(R.drawable.down_goon);
                        break;
                    default:
                        ((View) holder.img_control.getParent()).setVisibility(View.GONE);
                        holder.state_text.setText("");
                        break;
                }
            }

        }
    }
    private class DownloadStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the SPDownloadManager broadcast action is handled. The extra named by
            // FILED_ACTION then selects an in-place patch, a whole-item replacement, or a full
            // reload.
            if(SPDownloadManager.BROADCAST.equals(intent.getAction())) {
                String action = intent.getStringExtra(SPDownloadManager.FILED_ACTION);
                SPDownloadManager.LOG.v("DownloadStatusReceiver action=%s", action);
                if(SPDownloadManager.ACTION_UPDATE_STATUS.equals(action)){
                    // Defaults to 0 when the id extra is missing, and then only a record whose id
                    // is 0 would match.
                    int dbid = intent.getIntExtra(SPDownloadManager.FILED_ID, 0);
                    DownItem downItem = intent.getParcelableExtra(SPDownloadManager.FILED_DATA);
                    if (downItem != null) {
                        SPDownloadManager.LOG.v("DownloadStatusReceiver item=progress:%d,state:%d", downItem.progress, downItem.downstat);
                        for(int i=0; i<mDownAdapter.items.size(); i++){
                            if(mDownAdapter.items.get(i).id == dbid){
                                // A negative progress or state in the broadcast means that field
                                // is unchanged. Only the progress assignment depends on this
                                // check; the state check below runs either way.
                                if(downItem.progress >= 0)
                                    mDownAdapter.items.get(i).progress = downItem.progress;
                                    if(downItem.downstat >= 0){
                                        mDownAdapter.items.get(i).downstat = downItem.downstat;
                                        // Forces progress to 100 on completion, so the row fills
                                        // even if the last progress report was lower.
                                        if(downItem.downstat == DownItem.STAT_OK)
                                            mDownAdapter.items.get(i).progress = 100;
                                    }
                                    // The list is redrawn only when a row matched; a broadcast for
                                    // an unlisted id changes nothing.
                                    mDownAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }else if(SPDownloadManager.ACTION_UPDATE.equals(action)){
                    int dbid = intent.getIntExtra(SPDownloadManager.FILED_ID, 0);
                    DownItem downItem = intent.getParcelableExtra(SPDownloadManager.FILED_DATA);
                    for(int i=0; i<mDownAdapter.items.size(); i++){
                        if(mDownAdapter.items.get(i).id == dbid){
                            // The matching row is swapped for the broadcast's item at the same
                            // index, keeping the current sort order.
                            mDownAdapter.items.remove(i);
                            mDownAdapter.items.add(i, downItem);
                            break;
                        }
                    }
                    mDownAdapter.notifyDataSetChanged();

                }
                else {
                    // Any other action reloads and resorts the whole list from the database.
                    new ItemLoadTask().execute();
                }
            }
        }
    }

	/**
	 * A new instance is needed for each load, because an AsyncTask can be executed only once.
	 */
	private class ItemLoadTask extends AsyncTask<Integer, Integer, List<DownItem>> {

	    public ItemLoadTask(){

        }
        @Override
        protected List<DownItem> doInBackground(Integer... params) {
            // The query and sort run off the main thread, and the adapter is touched only in
            // onPostExecute.
            DownloadDB db = new DownloadDB(UserDownListActivity.this);
            List<DownItem> result = db.queryDownloadList();
            Collections.sort(result, new DownItemCamparator());
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<DownItem> result) {
            // Clearing and refilling the existing list keeps the adapter bound to the same list
            // object that the receiver patches.
            mDownAdapter.items.clear();
            mDownAdapter.items.addAll(result);
            mDownAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

	/**
	 * Orders rows for display. For example, two waiting rows with playtime 100 and 200 compare as
	 * -1, so the older one comes first. For two paused rows the same times give 1, so the newer
	 * one comes first.
	 */
	private class DownItemCamparator implements Comparator<DownItem>{

        // downloading items first; waiting items oldest first, others newest first
        @Override
        public int compare(DownItem o1, DownItem o2) {
            // A downloading row sorts before any other state, whatever their times.
            if(o1.downstat == DownItem.STAT_DOWN && o2.downstat != DownItem.STAT_DOWN)
                return -1;
            else if(o2.downstat == DownItem.STAT_DOWN && o1.downstat != DownItem.STAT_DOWN)
                return 1;
            else {
                // Rows in the same state are ordered by playtime. Waiting rows go oldest first, in
                // the order they will start; every other state goes newest first.
                if(o1.downstat == o2.downstat){
                    if(o1.downstat == DownItem.STAT_NONE)
                        return o1.playtime >= o2.playtime ? (o1.playtime == o2.playtime ? 0 : 1) : -1;
                    else
                        return o1.playtime < o2.playtime ? 1 : (o1.playtime == o2.playtime ? 0 : -1);
                }

                else
                    return o1.downstat >= o2.downstat ? (o1.downstat == o2.downstat ? 0 : 1) : -1;
            }
        }
    }
}
