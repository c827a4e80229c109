/*
 * Wraps a single-line native Android AutoCompleteTextView in a view for typing console commands.
 * On the Done action the text is stored in history, echoed into DevConsole, passed to the delegate
 * and cleared, and every edit is forwarded to the delegate as well. setDelegate loads the
 * delegate's autocomplete words into the dropdown adapter, and for that it forces the native view
 * into existence first.
 */
package com.welronix.ginrummy.node;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.Window;
import com.welronix.ui.view.NativeViewWrapper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class DevConsoleTextView extends View implements TextView.OnEditorActionListener, TextWatcher {
	/**
	 * Creates its native view lazily through createTextView.
	 */
	private NativeViewWrapper textfieldWrapper;
	private DevConsoleDelegate delegate;
	private ArrayAdapter<String> autocompleteOptions;
	/**
	 * Each submitted line in order; only ever appended to.
	 */
	private List<String> history = new ArrayList<String>();

	public DevConsoleTextView() {
		textfieldWrapper = new NativeViewWrapper(new NativeViewWrapper.NativeViewCreator() {
			@Override
			public android.view.View createView() {
				return createTextView();
			}
		});
		addSubview(textfieldWrapper);
		setWidth(Director.screenSize.width);
	}

	@SuppressLint("InlinedApi")
	private android.view.View createTextView() {
		// One line, no fullscreen keyboard, no suggestions, and Done as the action key.
		AutoCompleteTextView ret = new AutoCompleteTextView(ConcreteApplication.getConcreteApplication());
		ret.setLines(1);
		ret.setMaxLines(1);
		ret.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		ret.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Measured against the screen size to learn the single-line height, which is applied
		// through Director.runOnMainThread.
		ret.measure((int) Director.screenSize.width, (int) Director.screenSize.height);
		int height = ret.getMeasuredHeight();
		Director.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				setHeight(height);
			}
		});

		// Starts empty; setDelegate fills it.
		autocompleteOptions = new ArrayAdapter<String>(ConcreteApplication.getConcreteApplication(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		ret.setAdapter(autocompleteOptions);

		ret.addTextChangedListener(this);
		ret.setOnEditorActionListener(this);
		return ret;
	}

	public void setDelegate(DevConsoleDelegate newDelegate) {
		// Forces the native view to be created so the adapter exists
		textfieldWrapper.getNativeView();
		delegate = newDelegate;
		// Options are replaced, skipping null and empty words; a null delegate leaves the list
		// empty.
		autocompleteOptions.clear();
		if (delegate != null) {
			String[] options = delegate.getAutocompleteOptions();
			if (options != null) {
				for (String option : options) {
					if (option != null && option.length() > 0) {
						autocompleteOptions.add(option);
					}
				}
			}
		}
		autocompleteOptions.notifyDataSetChanged();
	}

	@Override
	public void setPositionAndSize(float x, float y, float w, float h) {
		super.setPositionAndSize(x, y, w, h);
		// Keeps the native view's frame in step with this view.
		textfieldWrapper.setPositionAndSize(x, y, w, h);
	}

	private static void hideKeyboard() {
		((InputMethodManager) ConcreteApplication.getConcreteApplication().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(Director.getView().getWindowToken(), 0);
	}

	@Override
	public void willMoveToWindow(Window newWindow) {
		super.willMoveToWindow(newWindow);
		// The soft keyboard is hidden whenever the field leaves its window.
		if(newWindow == null) {
			hideKeyboard();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard is hidden for any action; empty input returns false so the event is left
		// unhandled.
		hideKeyboard();
		if (v.getText().length() == 0) {
			return false;
		}
		String input = v.getText().toString();
		history.add(input);
		SpannableString inputFormatted = new SpannableString(input);
		DevConsole.addLine(inputFormatted);
		if (delegate != null) {
			delegate.processInputText(input);
		}
		v.setText("");
		return true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (delegate != null) {
			delegate.inputTextChanged(s.toString());
		}
	}
}
