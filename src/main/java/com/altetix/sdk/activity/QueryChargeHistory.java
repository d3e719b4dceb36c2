/*
 * Activity that loads the user's charge history into a list, one page at a time. onCreate resets
 * the offset, builds the list and requests the first page of 10. HistoryHandler appends each
 * reply's rows, stores the returned offset and requests again until that offset reaches
 * rows_found, then resets the offset to 0. The paging position lives in the static
 * QueryChargeBean.i_offset, so every instance of this screen shares it.
 */
package com.altetix.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altetix.sdk.api.ApiCalls;
import com.altetix.sdk.bean.QueryChargeBean;
import com.altetix.sdk.util.JsonHelper;
import com.altetix.sdk.util.LogHelper;
import com.altetix.sdk.util.MessageWhat;
import com.altetix.sdk.util.PrefsHelper;
import com.altetix.sdk.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryChargeHistory extends Activity {
	private ListView listView;
	private Handler handler;
	private ArrayList<QueryChargeBean> records;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking portrait keeps a rotation from recreating the activity partway through paging.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		records = new ArrayList<QueryChargeBean>();
		handler = new HistoryHandler(this);
		// a screen closed before its last page leaves the offset behind
		QueryChargeBean.i_offset = 0;
		initViews();
		requestHistory();
	}

	private void initViews() {
		setContentView(com.altetix.sdk.util.ResourceHelper.getLayoutId(this, "xy_charge_history_activity"));
		listView = findViewById(com.altetix.sdk.util.ResourceHelper.getViewId(this, "lv_charge_history"));
		// The empty view shows whenever records is empty, including before the first reply
		// arrives.
		listView.setEmptyView(findViewById(com.altetix.sdk.util.ResourceHelper.getViewId(this, "tv_charge_no_history")));
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
	}

	private void requestHistory() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", PrefsHelper.getString(this, "access_token"));
		// Each request asks for at most 10 rows, starting at the current shared offset.
		params.put("limit", "10");
		params.put("offset", QueryChargeBean.i_offset + "");
		ApiCalls.getChargeHistory(params, handler);
	}

	/**
	 * Static and holding only a weak reference, so a pending reply does not keep a closed screen
	 * alive; replies that arrive after it is gone are dropped.
	 */
	private static class HistoryHandler extends Handler {
		WeakReference<QueryChargeHistory> activityRef;

		public HistoryHandler(QueryChargeHistory history) {
			this.activityRef = new WeakReference<QueryChargeHistory>(history);
		}

		@Override
		public void handleMessage(Message msg) {
			QueryChargeHistory history = this.activityRef.get();
			if (history != null) {
				handleResult(history, msg);
			}
		}

		private void handleResult(QueryChargeHistory history, Message msg) {
			// Failures (arg1 not 0) and other message types are ignored, which stops paging at the
			// current offset.
			if (msg.what == MessageWhat.CHARGE_HISTORY && msg.arg1 == 0) {
				JSONObject jsonObject = JsonHelper.parseJson(msg.obj);
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				// The code treats the pagination offset as the position after this page. For
				// example, with 25 rows found, replies with offsets 10, 20 and 25 add 10, 10 and 5
				// rows; then 25 < 25 fails and the offset resets to 0.
				int rowsFound = jsonObject.optJSONObject("pagination").optInt("rows_found");
				int nextOffset = jsonObject.optJSONObject("pagination").optInt("offset");
				// The number of rows to add comes from the offset difference, not from the array's
				// length.
				appendRecords(history, jsonArray, nextOffset - QueryChargeBean.i_offset);
				QueryChargeBean.i_offset = nextOffset;
				// 还有未取完的记录时继续请求下一页
				if (nextOffset < rowsFound) {
					history.requestHistory();
				}else{
					QueryChargeBean.i_offset = 0;
				}
			}
		}

		private void appendRecords(QueryChargeHistory history, JSONArray jsonArray, int length) {
			// A difference of zero adds nothing and skips the notify.
			if (jsonArray == null || length == 0) {
				return;
			}
			if (history.records == null) {
				history.records = new ArrayList<QueryChargeBean>();
			}
			LogHelper.logInfo("offset " + length);
			for (int i = 0; i < length; i++) {
				JSONObject record = jsonArray.optJSONObject(i);
				QueryChargeBean recordInfo = QueryChargeBean.toBean(record);
				history.records.add(recordInfo);
			}

			// Notifies once per page, after all of its rows are added, so the list redraws once
			// per reply.
			history.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The public void method with a View parameter matches the signature a layout's
	 * android:onClick attribute needs.
	 */
	public void onBack(View v) {
		finish();
	}

	// 将历史记录添加到列表中
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the outer records list directly, so appended rows appear once
			// notifyDataSetChanged runs.
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryItemHolder holder;
			// A new row inflates the layout and keeps its four TextViews in a holder stored as the
			// view's tag. A recycled row reuses that holder and skips the findViewById lookups.
			if (convertView == null) {
				holder = new HistoryItemHolder();
				convertView = LayoutInflater.from(QueryChargeHistory.this).inflate(
						ResourceHelper.getLayoutId(QueryChargeHistory.this, "xy_lv_item_charge_history"), null);
				holder.orderIdView = convertView.findViewById(ResourceHelper.getViewId(QueryChargeHistory.this, "tv_item_order_id"));
				holder.chargeTimeView = convertView.findViewById(ResourceHelper.getViewId(QueryChargeHistory.this, "tv_item_charge_time"));
				holder.chargeMoneyView = convertView.findViewById(ResourceHelper.getViewId(QueryChargeHistory.this, "tv_item_charge_money"));
				holder.chargeMethodView = convertView.findViewById(ResourceHelper.getViewId(QueryChargeHistory.this, "tv_item_charge_method"));
				convertView.setTag(holder);
			} else {
				holder = (HistoryItemHolder) convertView.getTag();
			}
			LogHelper.logInfo("position " + position);

			QueryChargeBean queryChargeBean = records.get(position);
			holder.orderIdView.setText(queryChargeBean.getOrder_id());
			holder.chargeTimeView.setText(queryChargeBean.getCharge_time());
			holder.chargeMoneyView.setText(queryChargeBean.getCharge_money());
			holder.chargeMethodView.setText(queryChargeBean.getCharge_method());
			return convertView;
		}

		class HistoryItemHolder {
			public TextView orderIdView;
			public TextView chargeTimeView;
			public TextView chargeMoneyView;
			public TextView chargeMethodView;
		}
	}

}
