/*
 * A full-screen text editing panel inflated from edit_text_view: a TextFixedView editor above a
 * bottom bar whose tabs switch between the soft keyboard, a font list, a colour panel and a
 * settings panel. Only one tab is active at a time: every tab click first calls hideAllPanels,
 * then shows its own panel and marks its button selected. The caret is shown only with the
 * keyboard tab. showTextDrawer loads a StyledTextLayout and opens the keyboard, and the finish
 * button passes it back to the InstaTextView through deleteTextDrawer. onSizeChanged compares the
 * current height with the first height seen, to size the list area to the space the keyboard
 * takes. Tab clicks also report events to the static InstaTextView.eventListener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import click.collagephotomaker.R;
import click.collagephotomaker.collage.lib.instatextview.edit.TextFixedView;
import click.collagephotomaker.collage.lib.instatextview.textview.EditColorView;
import click.collagephotomaker.collage.lib.instatextview.textview.SettingView;
import click.collagephotomaker.collage.lib.instatextview.utils.SelectorImageView;

import java.util.HashMap;
import java.util.Map;

public class TextEditorView extends FrameLayout {
	/**
	 * Posts the layout changes from onSizeChanged to the looper of the thread that built the view.
	 */
	private Handler handler=new Handler();
	private InstaTextView instaTextView;
	private TextFixedView editText;
	private ListView fontListView;
	private FontListAdapter fontAdapter;
	private RelativeLayout backgroundLayout;
	private EditColorView colorView;
	private RelativeLayout settingLayout;
	private SettingView settingView;
	private View colorButton;
	private FrameLayout editLayout;
	private FrameLayout listLayout;
	private SelectorImageView keyButtonImage;
	private View keyButton;
	private SelectorImageView typefaceButtonImage;
	private View typefaceButton;
	private SelectorImageView colorButtonImage;
	private SelectorImageView finishButtonImage;
	private View finishButton;
	private SelectorImageView settingButtonImage;
	private View settingButton;
	/**
	 * Stays false until the first posted resize has run, so that first resize can never trigger
	 * refreshInstaText.
	 */
	private boolean sizeInitialized=false;
	/**
	 * True while the keyboard tab is active; hideAllPanels clears it, and the posted resize logic
	 * does nothing while it is false.
	 */
	private boolean inputActive=true;
	/**
	 * Height from the first onSizeChanged call, used as the full height with no keyboard shown.
	 */
	private int baseHeight=0;
	private InputMethodManager inputMethodManager;
	View rootView;
	
	
    public TextEditorView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// Inflated with no parent and attached later by addView at the end of this method.
		rootView=((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text_view, null);
		editLayout=(FrameLayout)rootView.findViewById(R.id.edit_layout);
		listLayout=(FrameLayout)rootView.findViewById(R.id.list_layout);
		keyButton=rootView.findViewById(R.id.bottom_key);
		typefaceButton=rootView.findViewById(R.id.bottom_typeface);
		colorButton=rootView.findViewById(R.id.bottom_color);
		settingButton=rootView.findViewById(R.id.bottom_setting);
		finishButton=rootView.findViewById(R.id.bottom_finish);
		fontListView=(ListView)rootView.findViewById(R.id.font_list_view);
        editText= (TextFixedView) rootView.findViewById(R.id.editText1);
        keyButtonImage=(SelectorImageView)rootView.findViewById(R.id.image_key);
        // Normal and pressed paths are the same, so these buttons keep one image when pressed.
        keyButtonImage.setImgPath("text/text_ui/img_keyboard.png");
        keyButtonImage.setImgPressedPath("text/text_ui/img_keyboard.png");
        keyButtonImage.loadImage();
        typefaceButtonImage=(SelectorImageView)rootView.findViewById(R.id.image_typeface);
        typefaceButtonImage.setImgPath("text/text_ui/img_text.png");
        typefaceButtonImage.setImgPressedPath("text/text_ui/img_text.png");
        typefaceButtonImage.loadImage();
        colorButtonImage=(SelectorImageView)rootView.findViewById(R.id.image_color);
        colorButtonImage.setImgPath("text/text_ui/img_color.png");
        colorButtonImage.setImgPressedPath("text/text_ui/img_color.png");
        colorButtonImage.loadImage();
        settingButtonImage=(SelectorImageView)rootView.findViewById(R.id.image_setting);
        settingButtonImage.setImgPath("text/text_ui/img_edit.png");
        settingButtonImage.setImgPressedPath("text/text_ui/img_edit.png");
        settingButtonImage.loadImage();
        finishButtonImage=(SelectorImageView)rootView.findViewById(R.id.image_finish);
        finishButtonImage.setImgPath("text/text_ui/img_confirm.png");
        finishButtonImage.setImgPressedPath("text/text_ui/img_confirm.png");
        finishButtonImage.loadImage();
        finishButtonImage.setTouchFlag(false);
        inputMethodManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The panel switch happens only if the tab is not already selected, but the event below is
        // reported on every click.
        OnClickListener keyClick=new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!keyButton.isSelected()){
					hideAllPanels();
					inputMethodManager.showSoftInput(editText, 0);
					inputActive=true;
					keyButton.setSelected(true);
					if(!editText.isShowCaretFlag()){
						editText.setShowCaretFlag(true);
					}
				}
				if(InstaTextView.eventListener!=null){
					// Every tab reports the key "editButton" with a value naming the tab, under
					// the event name "TextWidget".
					Map<String, String> map=new HashMap<String, String>();
					map.put("editButton", "key");
					InstaTextView.eventListener.onEvent("TextWidget", map);
				}
			}
		};
		OnClickListener fontClick=new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!typefaceButton.isSelected()){
					hideAllPanels();
					fontListView.setVisibility(View.VISIBLE);
					typefaceButton.setSelected(true);
					if(editText.isShowCaretFlag()){
						editText.setShowCaretFlag(false);
					}
				}
				if(InstaTextView.eventListener!=null){
					Map<String, String> map=new HashMap<String, String>();
					map.put("editButton", "Font");
					InstaTextView.eventListener.onEvent("TextWidget", map);
				}
			}
		};
		// The finish button ends editing of the current drawer through deleteTextDrawer.
		OnClickListener deleteClick=new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteTextDrawer(editText.getTextDrawer());
			}
		};
		OnClickListener settingClick=new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!settingButton.isSelected()){
					hideAllPanels();
					settingLayout.setVisibility(View.VISIBLE);
					settingButton.setSelected(true);
					if(editText.isShowCaretFlag()){
						editText.setShowCaretFlag(false);
					}
				}
				if(InstaTextView.eventListener!=null){
					Map<String, String> map=new HashMap<String, String>();
					map.put("editButton", "setting");
					InstaTextView.eventListener.onEvent("TextWidget", map);
				}
			}
		};
		OnClickListener colorClick=new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!colorButton.isSelected()){
					hideAllPanels();
					backgroundLayout.setVisibility(View.VISIBLE);
					colorButton.setSelected(true);
					if(editText.isShowCaretFlag()){
						editText.setShowCaretFlag(false);
					}
				}
				if(InstaTextView.eventListener!=null){
					Map<String, String> map=new HashMap<String, String>();
					map.put("editButton", "color");
					InstaTextView.eventListener.onEvent("TextWidget", map);
				}
			}
		};
		// Both the button container and its image get the same listener, so a tap on either works.
		keyButton.setOnClickListener(keyClick);
		typefaceButton.setOnClickListener(fontClick);
		finishButton.setOnClickListener(deleteClick);
		colorButton.setOnClickListener(colorClick);
		settingButton.setOnClickListener(settingClick);
		keyButtonImage.setOnClickListener(keyClick);
		typefaceButtonImage.setOnClickListener(fontClick);
		finishButtonImage.setOnClickListener(deleteClick);
		colorButtonImage.setOnClickListener(colorClick);
		settingButtonImage.setOnClickListener(settingClick);
		// The edit area starts at full screen size; the posted resize later sets it to the view's
		// size while the keyboard is active.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DensityUtils.getScreenWidth(getContext()), DensityUtils.getScreenHeight(getContext()));
		editLayout.setLayoutParams(params);
		// These look up backgroundLayout and settingLayout, which hideAllPanels and the click
		// handlers use; listeners only fire after this method returns.
		initColorView();
		initFontList();
		initSettingView();
		addView(rootView);
	}

	private void initFontList() {
		fontAdapter = new FontListAdapter(getContext());
		fontAdapter.setTextFixedView(editText);
		fontListView.setAdapter(fontAdapter);
	}

	private void initColorView() {
		backgroundLayout=(RelativeLayout)rootView.findViewById(R.id.bg_layout);
		colorView=(EditColorView)rootView.findViewById(R.id.edit_color_view);
		colorView.setColorListener(editText);
	}

	private void initSettingView() {
		settingLayout=(RelativeLayout)rootView.findViewById(R.id.setting_layout);
		settingView=(SettingView)rootView.findViewById(R.id.edit_setting_view);
		settingView.setTextFixedView(editText);
	}

	/**
	 * Resets every tab to unselected, hides all three panels and the keyboard, and clears
	 * inputActive; callers then select exactly one tab. On the finish control it deselects the
	 * image, not the container view.
	 */
	private void hideAllPanels() {
		fontListView.setVisibility(View.GONE);
		backgroundLayout.setVisibility(View.GONE);
		settingLayout.setVisibility(View.GONE);
		keyButton.setSelected(false);
		typefaceButton.setSelected(false);
		colorButton.setSelected(false);
		settingButton.setSelected(false);
		finishButtonImage.setSelected(false);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		inputActive=false;
	}
	
	private void refreshEditors(){
		// Passes the drawer's getContentMargin value to the font adapter as its selection, then
		// asks the colour and setting views to refresh.
		fontAdapter.setSelection(editText.getTextDrawer().getContentMargin());
		colorView.refresh();
		settingView.refresh();
	}
    
	public void resetSettings(){
		settingView.reset();
	}
	
	/**
	 * A null drawer is ignored. The drawer is set before refreshEditors so the font, colour and
	 * setting views read the new one. The paint's shadow layer follows the drawer's shadow
	 * direction.
	 */
	public void showTextDrawer(StyledTextLayout drawer){
		if(drawer!=null){
			editText.setTextDrawer(drawer);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			hideAllPanels();
			inputMethodManager.showSoftInput(editText, 0);
			inputActive=true;
			keyButton.setSelected(true);
			refreshEditors();
			if(!editText.isShowCaretFlag()){
				editText.setShowCaretFlag(true);
			}
			editText.setPaintShadowLayer(drawer.getShadowDirection());
			invalidate();
		}
	}
	
	public void refreshInstaText(){
		// Does nothing until setInstaTextView has been called; otherwise it redraws the texts and
		// hides the editor.
		if(instaTextView!=null){
			instaTextView.refreshTexts();
			instaTextView.hideEditor();
		}
	}
	
	public void deleteTextDrawer(StyledTextLayout drawer){
		// The editor drops the drawer first, then the drawer goes to onEditFinished.
		// onEditFinished is called on instaTextView unconditionally, so setInstaTextView must have
		// run before this method.
		editText.setTextDrawer(null);
		hideAllPanels();
		instaTextView.onEditFinished(drawer);
		if(instaTextView!=null){
			instaTextView.refreshTexts();
		}
	}

	public InstaTextView getInstaTextView() {
		return instaTextView;
	}
	
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
    	// Example: the first call has h 1920, so baseHeight becomes 1920. With the keyboard open,
    	// h 1100 gives a list height of 820; once h is back to 1920 the difference is 0.
    	if(baseHeight==0){
    		baseHeight=h;
    	}
    	// Runs after the current layout pass instead of changing layout params inside
    	// onSizeChanged.
    	handler.post(new Runnable() {
			@Override
			public void run() {
				// Acts only while the keyboard tab is active and the input method manager reports
				// itself active; otherwise the resize only affects baseHeight on the first call.
				if(inputMethodManager!=null&&inputActive&&inputMethodManager.isActive()){
					editLayout.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					int height=baseHeight-h;
		    		if(sizeInitialized&&getVisibility()==View.VISIBLE){
						// A difference of 0 means the view is back to full height. After the first
						// resize, and while the view is visible, this redraws the texts and closes
						// the editor.
						if(height==0){
							refreshInstaText();
						}
					}
		    		if(!sizeInitialized){
		    			sizeInitialized=true;
		    		}
		    		// The list area takes the height the keyboard covers, which is 0 at full
		    		// height.
		    		listLayout.setLayoutParams(new LinearLayout.LayoutParams(w, height));
				}
			}
		});
    }

	/**
	 * Returns true for every touch, so touches on this panel never reach views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}
	
	public void setInstaTextView(InstaTextView instaTextView) {
		this.instaTextView = instaTextView;
	}

	/**
	 * VISIBLE resets the settings and loads the button images again. INVISIBLE also releases all
	 * button images. GONE does neither.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			// Both VISIBLE and INVISIBLE also notify the editor through onShown or onHidden; GONE
			// skips this as well.
			editText.onShown();
			resetSettings();
			keyButtonImage.loadImage();
			typefaceButtonImage.loadImage();
			colorButtonImage.loadImage();
			settingButtonImage.loadImage();
			finishButtonImage.loadImage();
		}else if(visibility==View.INVISIBLE){
			editText.onHidden();
			settingView.reset();
			keyButtonImage.releaseImage();
			typefaceButtonImage.releaseImage();
			colorButtonImage.releaseImage();
			settingButtonImage.releaseImage();
			finishButtonImage.releaseImage();
		}
	}
}
