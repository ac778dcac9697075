/*
 * Lets the user rate one order. onCreate loads the order's goods with OrderControl.GetOrderDatil
 * on a worker thread and shows them through EvaluateAdapter. The header's right button gathers
 * three store ratings, plus each goods row's score and comment, into param and submits them with
 * EvaluationControl.AddEvaluation. Both requests report back through one Handler, TRUE for the
 * load and TRUE_COMMIT for the submit, and handleMessage closes the loading dialog after either. A
 * successful submit toasts the server's "msg" and finishes; a failure toasts "error" and posts a
 * Keyresult on the default EventBus.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellavan.babygo.Control.EvaluationControl;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.adapter.EvaluateAdapter;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluateActivity extends Activity implements Handler.Callback, View.OnClickListener
{
	private MyApplication app;

	private String order_id;
	private HashMap<String, String> params;
	private ArrayList<HashMap<String, Object>> listItem;
	private ListView listviewEva;
	private RatingBar ratingbarAtt, ratingbarSpe, ratingbarCon;
	private LoadingDialog loadingDialog;
	private EvaluateAdapter adapter;

	private Handler handler;
	private final int TRUE = 200;
	private final int FALSE = 404;
	/**
	 * Marks the submit's reply, so handleMessage can tell it apart from the load reply that uses
	 * TRUE.
	 */
	private final int TRUE_COMMIT = 204;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		app = (MyApplication) getApplication();

		Intent intent = getIntent();
		handler = new Handler(this);
		order_id = intent.getStringExtra("order_id");

		// Request map for the load only. "key" is the stored "userkey" preference, or an empty
		// string if none is stored.
		params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("key", app.getPreferences().getString("userkey", ""));
		initview();
		// initview must run first so the header buttons are wired before the request starts.
		startAnim();
		new Thread(runnable).start();

	}

	public void initview()
	{
		ratingbarAtt = (RatingBar) this.findViewById(R.id.ratingbarId1);
		ratingbarSpe = (RatingBar) this.findViewById(R.id.ratingbarId2);
		ratingbarCon = (RatingBar) this.findViewById(R.id.ratingbarId3);
		listviewEva = (ListView) findViewById(R.id.listView_evaluate);
		findViewById(R.id.txt_header_left).setOnClickListener(this);
		findViewById(R.id.txt_header_right).setOnClickListener(this);
	}

	/**
	 * 等待框
	 * */
	private void startAnim()
	{
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	/**
	 * 请求，获取评价数据
	 * */
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			HashMap<String, Object> result = OrderControl.GetOrderDatil(params);
			Message msg = handler.obtainMessage();
			if (result != null)
			{
				msg.what = TRUE;
				msg.obj = result;
				handler.sendMessage(msg);
			} else
			{
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 请求，提交评价
	 * */
	Runnable runnable_commit = new Runnable()
	{
		@Override
		public void run()
		{
			// Reads the param map that onClick builds just before it starts this thread.
			HashMap<String, Object> result = EvaluationControl.AddEvaluation(param);
			Message msg = handler.obtainMessage();
			if (result != null)
			{
				msg.what = TRUE_COMMIT;
				msg.obj = result;
				// Logs the whole reply map under the "DATAS" tag.
				Log.i("DATAS",msg.obj.toString());
				handler.sendMessage(msg);
			} else
			{
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result"))
			{
				// 填充数据
				listItem = (ArrayList<HashMap<String, Object>>) result.get("listItem");
				adapter = new EvaluateAdapter(this, listItem);
				listviewEva.setAdapter(adapter);
			} else
			{
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				// On a failed load the adapter stays unset and listItem stays null, so a submit
				// tap does nothing.
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			break;
		case TRUE_COMMIT:
			HashMap<String, Object> result_commit = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result_commit.get("result"))
			{
				Toast.makeText(this, result_commit.get("msg").toString(), Toast.LENGTH_SHORT).show();
				finish();
			} else
			{
				Toast.makeText(this, result_commit.get("error").toString(), Toast.LENGTH_SHORT)
						.show();
				EventBus.getDefault().post(new Keyresult(result_commit, this));
			}
			break;
		}
		loadingDialog.closeDialog();
		return false;
	}

	/**
	 * Rebuilt on each submit tap, so nothing from an earlier attempt remains in it.
	 */
	private HashMap<String, String> param;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.txt_header_left:
			finish();
			break;
		case R.id.txt_header_right:
			// Until the goods have loaded (or after their load failed) there is nothing to submit.
			if (listItem == null) break;
			startAnim();
			float num_Att = ratingbarAtt.getRating();
			// The rating is turned into whole stars via its float text: 3.5f gives "3.5", which
			// splits into "3" and "5", and str[0] is "3". A rating of 4.0 gives "4".
			String[] str1 = ("" + num_Att).split("\\.");

			float num_Con = ratingbarCon.getRating();
			String[] str2 = ("" + num_Con).split("\\.");

			float num_Spe = ratingbarSpe.getRating();
			String[] str3 = ("" + num_Spe).split("\\.");

			param = new HashMap<String, String>();
			param.put("key", app.getPreferences().getString("userkey", ""));
			param.put("order_id", order_id);
			// Mapping: ratingbarAtt sends store_desccredit, ratingbarCon sends store_servicecredit
			// and ratingbarSpe sends store_deliverycredit.
			param.put("store_desccredit", str1[0]);
			param.put("store_servicecredit", str2[0]);
			param.put("store_deliverycredit", str3[0]);

			// Each item row, on the screen or not, is the one the adapter keeps for its position.
			// The score and comment are read from that row.
			for (int i = 0; i < listItem.size(); i++)
			{
				RelativeLayout li = (RelativeLayout) adapter.getView(i, null, listviewEva);
				EditText edit = (EditText) li.findViewById(R.id.edit_evaluate);
				RatingBar rb = (RatingBar) li.findViewById(R.id.ratingbarId1);
				String goods_id = listItem.get(i).get("goods_id").toString();
				float num = rb.getRating();
				String[] str = ("" + num).split("\\.");

				// Keys are built from the goods id, so id 12 gives "goods[12][score]" and
				// "goods[12][comment]". Two rows with the same id would share keys, and the later
				// row wins.
				param.put("goods[" + goods_id + "][score]", str[0]);
				param.put("goods[" + goods_id + "][comment]", edit.getText().toString());
			}
			// The submit reply arrives as TRUE_COMMIT, or as FALSE if the control call returns
			// null.
			new Thread(runnable_commit).start();
			break;
		}
	}
}
