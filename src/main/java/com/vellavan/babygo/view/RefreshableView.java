/*
 * Wraps a ListView with a pull-down header that triggers a refresh. The constructor inflates the
 * header as child 0 and hides it above the top edge with a negative top margin. onFinishInflate
 * then takes the ListView declared in XML and routes its touches to onTouch. While the list sits
 * at its top, onTouch turns downward finger travel into header margin. On release it either enters
 * the refreshing state and calls the listener, or folds the header back. The header's top margin
 * is the only position state. The refreshing flag blocks new pulls until finishRefreshing clears
 * it.
 */
package com.vellavan.babygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellavan.babygo.R;

/**
 * 下拉刷新容器：里面放一个 ListView。列表在顶部时下拉，超过头部高度后松手即回调 onRefresh，
 * 调用 finishRefreshing 后收起头部（布局 pull_to_refresh）。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * Fired once per release past the threshold; the caller must call finishRefreshing afterwards,
	 * or onTouch keeps passing every event to the list and no further pull works.
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * Shown or hidden only through its top margin, which setHeaderTop writes and onTouch reads
	 * back.
	 */
	private View header;
	private TextView description;
	private ProgressBar progressBar;
	private ListView listView;
	/**
	 * Read from the declared layout height, not a measured one, so the pull_to_refresh layout must
	 * give the header a fixed pixel height for the threshold and hiding margin to make sense.
	 */
	private int headerHeight;
	/**
	 * Raw screen Y of the last ACTION_DOWN; every move measures its pull from here.
	 */
	private float downY;
	/**
	 * Set on a release past the threshold and cleared only by finishRefreshing; while true,
	 * onTouch hands all touches to the list.
	 */
	private boolean refreshing;
	private PullToRefreshListener mListener;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated against this parent without attaching, so the header gets LinearLayout margin
		// params that setHeaderTop can cast; it is then added at index 0, above the XML children.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		description = (TextView) header.findViewById(R.id.description);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		headerHeight = header.getLayoutParams().height;
		addView(header, 0);
		// A margin of minus the height hides the header completely, e.g. a 60 px header sits at
		// -60.
		setHeaderTop(-headerHeight);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 because the constructor already put the header at 0; the layout's first declared
		// child must therefore be the ListView, or this cast fails.
		listView = (ListView) getChildAt(1);
		// The list receives the touches, and onTouch returning false leaves normal scrolling to
		// it.
		listView.setOnTouchListener(this);
	}

	/** id 用来区分不同界面的刷新，这里不需要 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void finishRefreshing() {
		refreshing = false;
		progressBar.setVisibility(GONE);
		description.setText(R.string.pull_to_refresh);
		setHeaderTop(-headerHeight);
	}

	/**
	 * Changing the margin and reassigning the params relays out the LinearLayout, so the list
	 * below moves down together with the header.
	 */
	private void setHeaderTop(int top) {
		MarginLayoutParams lp = (MarginLayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Stored even while refreshing or scrolled down, so each new gesture measures from its own
		// touch point.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
		}
		View first = listView.getChildAt(0);
		// Passes the event to the list when refreshing, or when the list is not at its very top: a
		// later row is first, or the first row is partly scrolled off. An empty list (first ==
		// null) counts as at the top.
		if (refreshing || first != null && (listView.getFirstVisiblePosition() > 0 || first.getTop() < 0)) {
			return false;
		}
		// Read before a move changes it, so on release it holds the margin the last move set.
		int top = ((MarginLayoutParams) header.getLayoutParams()).topMargin;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Finger travel is halved: a 300 px drag gives 150, and with a 100 px header the
			// margin becomes 50, past the threshold.
			int dist = (int) (ev.getRawY() - downY) / 2;
			if (dist <= 0) {
				// An upward or zero pull leaves the header alone and lets the list scroll.
				return false;
			}
			description.setText(dist > headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
			setHeaderTop(dist - headerHeight);
			// Consumed so the list does not scroll while the header follows the finger.
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// A positive margin means the pull went past the header height, the same point at
			// which the text switched to release_to_refresh; the header is then parked at margin
			// 0, fully visible.
			if (top > 0) {
				refreshing = true;
				progressBar.setVisibility(VISIBLE);
				description.setText(R.string.refreshing);
				setHeaderTop(0);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (top > -headerHeight) {
				// A partial pull is folded away; a margin of exactly 0 also lands here, so the
				// release must be strictly past the header height.
				setHeaderTop(-headerHeight);
			}
		}
		// Release and cancel are never consumed, so the list still sees the end of the gesture.
		return false;
	}
}
