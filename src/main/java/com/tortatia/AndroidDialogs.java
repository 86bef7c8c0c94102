/*
 * Shows the engine's Android dialogs and an on-screen text field from one shared instance. Each
 * quality dialog carries a single Message aimed at a Handler. The pressed button stores a choice
 * object in that Message and sends it, and the Handler turns the choice into an AndroidMsgItem
 * queued on AndroidMsgHandler. The loading dialog is held in a field so it can be hidden later.
 * The text-input box is added over the activity's content, and typed text is copied into a field
 * that getCurrentInputText reads.
 */
package com.tortatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Handles dialogs for Ion on the android side.
 * This class is a singleton.
 */
public final class AndroidDialogs {

	private static AndroidDialogs mInstance = null;
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that first
	 * calls getInstance. It accepts only an exact Render2DQualityChoice in msg.obj and sends the
	 * chosen level with 1 as the second argument.
	 */
	private Handler HighQualityRenderingSwitch = new Handler() {
		public void handleMessage(Message msg) {
			if ( msg != null && msg.obj != null && msg.obj.getClass() == Render2DQualityChoice.class ) {
				Render2DQualityChoice choice = (Render2DQualityChoice)msg.obj;
				AndroidMsgItem renderMsg = new AndroidMsgItem(null);
		    	renderMsg.setAs_Render2DQuality(choice.mRenderingQuality,1);
		    	AndroidMsgHandler.getInstance().addMessage(renderMsg);
		    	IonLog.i("Changing rendering quality.");
			}
			else {
				IonLog.e("Error changing render quality - in dialog.");
			}
		}
	};
	/**
	 * Carries the level chosen in the 2D quality dialog to the handler.
	 */
	private class Render2DQualityChoice {
		public Render2DQualityChoice(int choice) { mRenderingQuality=choice; }
		int mRenderingQuality;
	}
	
	/**
	 * Same flow as the 2D handler, but for post-processing, and it accepts only
	 * PostProcessQualityChoice objects.
	 */
	private Handler PostProcessRenderingSwitch = new Handler() {
		public void handleMessage(Message msg) {
			if ( msg != null && msg.obj != null && msg.obj.getClass() == PostProcessQualityChoice.class ) {
				PostProcessQualityChoice choice = (PostProcessQualityChoice)msg.obj;
				AndroidMsgItem renderMsg = new AndroidMsgItem(null);
		    	renderMsg.setAs_PostProcessorQuality(choice.mPostProcessQuality, 1);
		    	AndroidMsgHandler.getInstance().addMessage(renderMsg);
		    	IonLog.i("Changing post process quality.");
			}
			else {
				IonLog.e("Error changing post process quality - in dialog.");
			}
		}
	};	
	private class PostProcessQualityChoice {
		public PostProcessQualityChoice(int choice) { mPostProcessQuality=choice; }
		int mPostProcessQuality;
	}
	
	private AlertDialog mLoadingDialog = null;
	private RelativeLayout mKBDLayout = null;
	private EditText mEditText = null;
	private String mCurrentText;
	
	/**
	 * Creates the instance on first use; the handlers above are built at that moment.
	 */
	public static AndroidDialogs getInstance() {
		if (mInstance == null ) {
			mInstance = new AndroidDialogs();
		}
		
		return mInstance;
	}
	
	private AndroidDialogs() {
		
	}
	
	
	
	public void showRender2DQualityDialog(Context context) {
		createRender2DQualityDialog(context,
				HighQualityRenderingSwitch,
				"High Visual Quality",
				"WARNING: On some android systems, enabling high quality visual " +
				"effects may drastically reduce performance. You can " +
				"access this dialog at any time by using the menu button on your " +
				"device (newer android phones will default to high quality visual effects).");
	}
	
	/**
	 * The TextView only displays presetText as the body of the dialog.
	 */
	private void createRender2DQualityDialog(Context context, 
    		Handler handler,String prompt,String presetText) {
       	
       	FrameLayout fl = new FrameLayout(context);
       
       	TextView input = new TextView(context);
       	fl.addView(input, new FrameLayout.LayoutParams( 
               FrameLayout.LayoutParams.FILL_PARENT, 
               FrameLayout.LayoutParams.WRAP_CONTENT ) );
       
       	// One Message serves all three buttons, and whichever is pressed fills obj and sends it.
       	// Low maps to 0, Medium to 1 and High to 2.
       	final Message msg = Message.obtain();
       	msg.setTarget(handler);
       	input.setText(presetText);
           
       	new AlertDialog.Builder(context)
           .setView( fl )
           .setTitle(prompt)
           .setNeutralButton("Medium", 
        		   new DialogInterface.OnClickListener() {
        	   		public void onClick(DialogInterface d, int which) {
        	   			d.dismiss();
        	   			msg.obj = new Render2DQualityChoice(1);
        	   			msg.sendToTarget();
        	   		}
               })
           .setPositiveButton("High",
        		   new DialogInterface.OnClickListener() {
        	   		public void onClick(DialogInterface d, int which) {
        	   			d.dismiss();
        	   			msg.obj = new Render2DQualityChoice(2) ;
        	   			msg.sendToTarget();
        	   		}
               })
           .setNegativeButton("Low",
        		   new DialogInterface.OnClickListener() {
        	   		public void onClick(DialogInterface d, int which) {
        	   			d.dismiss();
        	   			msg.obj = new Render2DQualityChoice(0);
        	   			msg.sendToTarget();
        	   		}
               })
           .create().show();
       }
	
	public void showPostProcessQualityDialog(Context context) {
		createPostProcessDialog(context,
				PostProcessRenderingSwitch,
				"Post Process",
				"Enable post processing: Screen warp and other blur effects. Many phones running OS less then 2.0 will not support this feature.");
	}
	
	private void createPostProcessDialog(Context context, Handler handler, 
	String prompt,String presetText) {
       	
       	FrameLayout fl = new FrameLayout(context);
       
       	TextView input = new TextView(context);
       	fl.addView(input, new FrameLayout.LayoutParams( 
               FrameLayout.LayoutParams.FILL_PARENT, 
               FrameLayout.LayoutParams.WRAP_CONTENT ) );
       
       	// Enable sends 1 and Disable sends 0 through this one shared Message.
       	final Message msg = Message.obtain();
       	msg.setTarget(handler);
       	input.setText(presetText);
           
       	new AlertDialog.Builder(context)
           .setView( fl )
           .setTitle(prompt)
           .setPositiveButton("Enable", 
        		   new DialogInterface.OnClickListener() {
        	   		public void onClick(DialogInterface d, int which) {
        	   			d.dismiss();
        	   			msg.obj = new PostProcessQualityChoice(1);
        	   			msg.sendToTarget();
        	   		}
               })
           .setNegativeButton("Disable",
        		   new DialogInterface.OnClickListener() {
        	   		public void onClick(DialogInterface d, int which) {
        	   			d.dismiss();
        	   			msg.obj = new PostProcessQualityChoice(0);
        	   			msg.sendToTarget();
        	   		}
               })
           .create().show();
       }
	
	public void showNoSDCardPresentAlert(Context context) {
		createNoSDCardPresentAlert(context,
                "Warning",
                "No SD card available. Your progress in the game will not be saved.");
		
	}
	
	/**
	 * The OK button only closes the dialog and sends no message.
	 */
	private void createNoSDCardPresentAlert(Context context, 
            String prompt,String presetText) {

    	FrameLayout fl = new FrameLayout(context);

    	TextView input = new TextView(context);
    	fl.addView(input, new FrameLayout.LayoutParams( 
            FrameLayout.LayoutParams.FILL_PARENT, 
            FrameLayout.LayoutParams.WRAP_CONTENT ) );

    	input.setText(presetText);

    	new AlertDialog.Builder(context)
        .setView( fl )
        .setTitle(prompt)
        .setPositiveButton("OK", 
     		   new DialogInterface.OnClickListener() {
     	   		public void onClick(DialogInterface d, int which) {
     	   			d.dismiss();
     	   		}
            }).create().show();
	}
	
	/**
	 * Reports whether a loading dialog is held, not whether its window is on screen.
	 */
	public boolean isLoadingDialogVisible() {
		return mLoadingDialog != null;
	}
	
	public void hideLoadingAlert() {
		if ( isLoadingDialogVisible() ) {
			// Clearing the field after dismissing makes a second call do nothing.
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	public void showLoadingAlert(Context context) {
		FrameLayout fl = new FrameLayout(context);
	    
	    // Only the newest dialog is kept, so hideLoadingAlert dismisses that one.
	    mLoadingDialog = new AlertDialog.Builder(context)
	    .setView( fl )
	    .setTitle("Loading...")
	    .create();
	    
	    mLoadingDialog.show();
	}	
	
	/**
	 * Null before any box has been shown, empty once showGenericInputTextBox starts, then the
	 * latest full text of the field.
	 */
	public String getCurrentInputText() {
		return mCurrentText;
	}
	
	public void showGenericInputTextBox(Activity context) {
		mCurrentText = "";
		
		createGenericInputTextBox(context);
		// Focus is requested before the soft keyboard is forced, so the keyboard targets the new
		// field.
		mEditText.requestFocus();
		
		InputMethodManager mgr = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		mEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				
			}
			public void beforeTextChanged(CharSequence cs, int start, int count,
					int after) {
				
			}
			// Each change copies the whole field into mCurrentText, so it matches what is shown.
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				mCurrentText = cs.toString();
			}
		});
	}
	
	/**
	 * Needs a box made by createGenericInputTextBox because it uses mEditText and mKBDLayout.
	 * Afterwards mKBDLayout is null until another box is created.
	 */
	public void genericInputTextBoxKeyboardDismissed(Activity context) {
		InputMethodManager mgr = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		
		mKBDLayout.removeAllViews();
		mKBDLayout.removeAllViewsInLayout();
		mKBDLayout = null;
	}
	
	public void createGenericInputTextBox(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The field takes 70% of the screen width, is centred by left padding and has its top 20%
		// of the way down. On a 480 x 800 screen this gives width 336, posX 240 - 168 = 72 and
		// posY 160.
		int width = (int)(metrics.widthPixels * 0.7f);
		int posX = metrics.widthPixels/2 - width/2;
		float distDownScreen = 0.2f;
		int posY = (int)(metrics.heightPixels * distDownScreen);
		 
		mKBDLayout = new RelativeLayout(context);
		mKBDLayout.setPadding(posX, posY, 0, 0);
		
		EditText input = new EditText(context);
		input.setTextSize(14);
		input.setMaxLines(1);
		input.setHorizontallyScrolling(false);
		input.setSingleLine();		
		
		// A length filter caps input at 16 characters, and longer typing or pasting is cut off.
		int maxLength = 16; 
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		input.setFilters(FilterArray);
		
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins add 30 px left and right and 10 px top and bottom around the field, inside
		// the padded layout.
		params.setMargins(30, 10, 30, 10);
		params.width = width;
		
		mKBDLayout.addView(input, params);
		
		// Adds the layout on top of the activity's existing content instead of replacing it.
		context.addContentView(mKBDLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT)); 
		
		input.performClick();
		
		// Stored last, so later calls work on this field.
		mEditText = input;
	}
}
