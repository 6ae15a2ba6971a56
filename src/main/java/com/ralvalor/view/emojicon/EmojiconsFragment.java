/*
 * Shows a grid of emoji built from a fixed code point table, plus a backspace button. Taps are
 * forwarded to the hosting activity through listener interfaces that are checked with instanceof.
 * The Emojicon array is built lazily once and shared by the adapter and the click handler, so grid
 * positions map directly to array indices. The static helpers input and backspace apply an emoji
 * or a delete to any edit text, so a host can pair them with the callbacks.
 */
package com.ralvalor.view.emojicon;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvalor.bean.emojicon.Emojicon;
import com.ralvalor.view.R;

/**
 * 表情面板. A grid of emoji and a backspace key; clicks go to the hosting activity, which must
 * implement OnEmojiconClickedListener and OnEmojiconBackspaceClickedListener to receive them.
 */
public class EmojiconsFragment extends Fragment {

	/**
	 * 面板里的表情, Unicode code points
	 */
	private static final int[] CODE_POINTS = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604,
			0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F,
			0x1F612, 0x1F613, 0x1F614, 0x1F616, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D, 0x1F61E,
			0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F625, 0x1F628, 0x1F62A, 0x1F62D, 0x1F630,
			0x1F631, 0x1F632, 0x1F633, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA,
			0x1F389, 0x1F381, 0x1F339, 0x2764 };

	/**
	 * Built on the first getEmojicons call and then reused by every instance.
	 */
	private static Emojicon[] emojicons;

	public static Emojicon[] getEmojicons() {
		if (emojicons == null) {
			// Array order follows CODE_POINTS, which is also the grid order.
			emojicons = new Emojicon[CODE_POINTS.length];
			for (int i = 0; i < CODE_POINTS.length; i++) {
				emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
			}
		}
		return emojicons;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emojicons_layout, container, false);
		GridView grid = (GridView) view.findViewById(R.id.emojicons_grid);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Activity activity = getActivity();
				// If the activity does not implement the listener, the tap is ignored.
				if (activity instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) activity).onEmojiconClicked(getEmojicons()[position]);
				}
			}
		});
		view.findViewById(R.id.emojicons_backspace).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) activity).onEmojiconBackspaceClicked(v);
				}
			}
		});
		return view;
	}

	/**
	 * 删除光标前的一个字符(表情整体删除), as the DEL key does
	 */
	public static void backspace(EditText editText) {
		// Sending both down and up mimics a full key press; the edit text's own key handling
		// performs the deletion, including any selection.
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}

	/**
	 * 在光标处插入表情, replacing the selection if there is one
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		Editable text = editText.getText();
		// A negative selection start means there is no cursor, so the emoji is appended at the
		// end.
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// min and max handle a selection made backwards; with a plain cursor start equals end,
			// so nothing is replaced and the emoji is inserted.
			text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
					emojicon.getEmoji().length());
		}
	}

	/**
	 * Host activities implement this to receive the backspace button's view.
	 */
	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items come from the same shared array the click handler indexes.
			return getEmojicons().length;
		}

		@Override
		public Object getItem(int position) {
			return getEmojicons()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused and only their text changes; new cells get centred 24 sp
			// text and a 40 dp row height.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
						parent.getResources().getDisplayMetrics());
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
			}
			tv.setText(getEmojicons()[position].getEmoji());
			return tv;
		}
	}
}
