/*
 * Shows a screen where the user tunes seventeen face-beauty settings and saves them separately for
 * each stored user id. initView finds the header, seventeen seek bars and their labels, then reads
 * each setting from Preference under a key made of the stored userId plus a fixed suffix, and
 * shows it on the bar and in its label. Bars one to sixteen hold fractional levels shown in
 * hundredths. Bar seventeen picks one of five face-shape presets, each shown by a fixed label.
 * Listeners keep each label in step while a bar moves, and only the confirm button writes all
 * seventeen values back and closes the screen, so leaving with back keeps the stored values
 * unchanged.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.util.Preference;

/**
 * Overrides the BaseActivity hooks layoutResId, parseIntent and initView. Beyond what the confirm
 * button writes to Preference, the screen keeps its state only in the view fields below.
 */
public class BeautyActivity extends BaseActivity {
    private static final String TAG = "BeautyActivity";
    /**
     * Bars one to sixteen follow the same fixed order in the load code and in the save code:
     * seekBar1 goes with the _mFilterLevel suffix and so on through seekBar16 with
     * _mIntensityNose, and seekBar17 goes with _mFaceShape. Reordering one side without the other
     * would swap settings between bars.
     */
    private AppCompatSeekBar seekBar1,seekBar2,seekBar3,seekBar4,seekBar5,seekBar6,seekBar7,seekBar8,seekBar9,seekBar10,
            seekBar11,seekBar12,seekBar13,seekBar14,seekBar15,seekBar16,seekBar17;
    /**
     * text_seekBarN is the label for seekBarN. For bars one to sixteen it shows the bar's progress
     * as a plain number, and for bar seventeen it shows the preset name.
     */
    private TextView text_seekBar1,text_seekBar2,text_seekBar3,text_seekBar4,text_seekBar5,text_seekBar6,text_seekBar7,text_seekBar8,
            text_seekBar9,text_seekBar10,text_seekBar11,text_seekBar12,text_seekBar13,text_seekBar14,text_seekBar15,text_seekBar16,text_seekBar17;

    /**
     * Opens the screen with an explicit intent that carries no extras, which is why parseIntent
     * has nothing to read. No FLAG_ACTIVITY_NEW_TASK is added, so the platform expects an Activity
     * as the context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BeautyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Ignores the argument: the base class receives false whatever value is requested.
     */
    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    /**
     * Supplies the layout whose ids initView looks up. Each id used below must exist in it, or
     * findViewById returns null and the next call on that view throws.
     */
    @Override
    public int layoutResId() {
        return R.layout.activity_beauty;
    }

    /**
     * Left empty because startActivity puts no extras on the intent.
     */
    @Override
    public void parseIntent() {

    }

    /**
     * Runs in three phases: find the views, fill the bars and labels from stored values, then
     * attach the listeners and the confirm handler. Listeners are attached only after the initial
     * setProgress calls, so those calls reach no listener, and the labels have to be filled by
     * hand during loading.
     */
    @Override
    public void initView() {
        View headView = findViewById(R.id.layout_header);
        View btnBack = findViewById(R.id.header_back);
        TextView headTitle = (TextView) findViewById(R.id.header_title);

        headView.setBackgroundColor(getResources().getColor(R.color.navigation_header));
        // Back goes through onBackPressed, not through the confirm path, so any bar changes made
        // on this screen are dropped and the stored values stay as they were.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        headTitle.setText("美颜效果设置");

        // The casts assume the layout declares these ids as AppCompatSeekBar or a subclass. Any
        // other view type fails here with a ClassCastException.
        seekBar1 = (AppCompatSeekBar) findViewById(R.id.seekBar1);
        seekBar2 = (AppCompatSeekBar) findViewById(R.id.seekBar2);
        seekBar3 = (AppCompatSeekBar) findViewById(R.id.seekBar3);
        seekBar4 = (AppCompatSeekBar) findViewById(R.id.seekBar4);
        seekBar5 = (AppCompatSeekBar) findViewById(R.id.seekBar5);
        seekBar6 = (AppCompatSeekBar) findViewById(R.id.seekBar6);
        seekBar7 = (AppCompatSeekBar) findViewById(R.id.seekBar7);
        seekBar8 = (AppCompatSeekBar) findViewById(R.id.seekBar8);
        seekBar9 = (AppCompatSeekBar) findViewById(R.id.seekBar9);
        seekBar10 = (AppCompatSeekBar) findViewById(R.id.seekBar10);
        seekBar11 = (AppCompatSeekBar) findViewById(R.id.seekBar11);
        seekBar12 = (AppCompatSeekBar) findViewById(R.id.seekBar12);
        seekBar13 = (AppCompatSeekBar) findViewById(R.id.seekBar13);
        seekBar14 = (AppCompatSeekBar) findViewById(R.id.seekBar14);
        seekBar15 = (AppCompatSeekBar) findViewById(R.id.seekBar15);
        seekBar16 = (AppCompatSeekBar) findViewById(R.id.seekBar16);
        seekBar17 = (AppCompatSeekBar) findViewById(R.id.seekBar17);

        // Labels are looked up in the same order as the bars. Each label is written only by its
        // own bar's load code and its own listener.
        text_seekBar1 = (TextView)findViewById(R.id.text_seekBar1);
        text_seekBar2 = (TextView)findViewById(R.id.text_seekBar2);
        text_seekBar3 = (TextView)findViewById(R.id.text_seekBar3);
        text_seekBar4 = (TextView)findViewById(R.id.text_seekBar4);
        text_seekBar5 = (TextView)findViewById(R.id.text_seekBar5);
        text_seekBar6 = (TextView)findViewById(R.id.text_seekBar6);
        text_seekBar7 = (TextView)findViewById(R.id.text_seekBar7);
        text_seekBar8 = (TextView)findViewById(R.id.text_seekBar8);
        text_seekBar9 = (TextView)findViewById(R.id.text_seekBar9);
        text_seekBar10 = (TextView)findViewById(R.id.text_seekBar10);
        text_seekBar11 = (TextView)findViewById(R.id.text_seekBar11);
        text_seekBar12 = (TextView)findViewById(R.id.text_seekBar12);
        text_seekBar13 = (TextView)findViewById(R.id.text_seekBar13);
        text_seekBar14 = (TextView)findViewById(R.id.text_seekBar14);
        text_seekBar15 = (TextView)findViewById(R.id.text_seekBar15);
        text_seekBar16 = (TextView)findViewById(R.id.text_seekBar16);
        text_seekBar17 = (TextView)findViewById(R.id.text_seekBar17);

        // Kept as a local because only its click listener, set at the end of this method, uses it.
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);


        // userId is the key prefix: each setting lives under userId plus a suffix, so different
        // user ids keep separate settings on the same device. The save handler reads it again at
        // click time rather than reusing this local.
        String userId = Preference.getString(BeautyActivity.this,"userId");
        int index;
        // Stored levels are fractions and the bars work in hundredths. Multiplying by 100 and
        // rounding to the nearest whole number, so 0.257 would show as 26. Values written by
        // this screen are always whole hundredths.
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId +"_mFilterLevel")*100);
        // Each pair sets the bar and writes the same number into its label. For example, a stored
        // 0.4 gives index 40, the bar moves to 40 and the label reads "40".
        seekBar1.setProgress(index);
        text_seekBar1.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mBlurLevel")*100);
        seekBar2.setProgress(index);
        text_seekBar2.setText(String.format("%s", index));
        index  = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mColorLevel") *100);
        seekBar3.setProgress(index);
        text_seekBar3.setText(String.format("%s", index));
        index =(int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mRedLevel")*100);
        seekBar4.setProgress(index);
        text_seekBar4.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mEyeBright")*100);
        seekBar5.setProgress(index);
        text_seekBar5.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mToothWhiten")*100);
        seekBar6.setProgress(index);
        text_seekBar6.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mFaceShapeLevel")*100);
        seekBar7.setProgress(index);
        text_seekBar7.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mCheekThinning")*100);
        seekBar8.setProgress(index);
        text_seekBar8.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mCheekV")*100);
        seekBar9.setProgress(index);
        text_seekBar9.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mCheekNarrow")*100);
        seekBar10.setProgress(index);
        text_seekBar10.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mCheekSmall")*100);
        seekBar11.setProgress(index);
        text_seekBar11.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mEyeEnlarging")*100);
        seekBar12.setProgress(index);
        text_seekBar12.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mIntensityChin")*100);
        seekBar13.setProgress(index);
        text_seekBar13.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mIntensityForehead")*100);
        seekBar14.setProgress(index);
        text_seekBar14.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mIntensityMouth")*100);
        seekBar15.setProgress(index);
        text_seekBar15.setText(String.format("%s", index));
        index = (int)Math.round(Preference.getFloat(BeautyActivity.this,userId+"_mIntensityNose")*100);
        seekBar16.setProgress(index);
        text_seekBar16.setText(String.format("%s", index));
        // face shape is stored as a preset index, not as a 0..1 level
        index = (int)(Preference.getFloat(BeautyActivity.this,userId+"_mFaceShape"));
        seekBar17.setProgress(index);
        // Maps the preset index to its label. An index outside 0 to 4 leaves the label with
        // whatever text the layout gave it. The same table is repeated in the seekBar17 listener,
        // and the two copies must be kept in step.
        switch (index)
        {

            case 0:
                text_seekBar17.setText("女神");
                break;
            case 1:
                text_seekBar17.setText("网红");
                break;
            case 2:
                text_seekBar17.setText("自然");
                break;
            case 3:
                text_seekBar17.setText("默认");
                break;
            case 4:
                text_seekBar17.setText("精细变形");
                break;
            default:
                break;
        }

        // The listeners for bars one to sixteen only copy progress into the label and save
        // nothing. fromUser is ignored, so any later programmatic setProgress would update the
        // label as well.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar1.setText(String.format("%s", progress));
            }

            // No start or stop handling is needed, because the label changes on every progress
            // step and saving waits for the confirm button.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar2.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar3.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar4.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar5.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar6.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar7.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar7.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar8.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar8.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar9.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar9.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar10.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar10.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar11.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar11.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar12.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar12.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar13.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar13.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar14.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar14.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar15.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar15.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar16.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_seekBar16.setText(String.format("%s", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Unlike the other sixteen bars, this one selects among named presets, so its listener
        // shows a name instead of the number.
        seekBar17.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress outside 0 to 4 falls to the default branch, so the label keeps the last
                // preset name it showed.
                switch (progress) {

                    case 0:
                        text_seekBar17.setText("女神");
                        break;
                    case 1:
                        text_seekBar17.setText("网红");
                        break;
                    case 2:
                        text_seekBar17.setText("自然");
                        break;
                    case 3:
                        text_seekBar17.setText("默认");
                        break;
                    case 4:
                        text_seekBar17.setText("精细变形");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // All seventeen values are read from the bars at click time. A bar that was never touched
        // is saved back with the value it was loaded with, after the rounding described above.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts hundredths back to fractions: progress 26 becomes 0.26f. On the next
                // load 0.26f times 100 rounds back to 26, so a save followed by a reload leaves
                // each bar where it was.
                float mFilterLevel = seekBar1.getProgress()/100.0f;
                float mBlurLevel = seekBar2.getProgress()/100.0f;
                float mColorLevel = seekBar3.getProgress()/100.0f;
                float mRedLevel = seekBar4.getProgress()/100.0f;
                float mEyeBright = seekBar5.getProgress()/100.0f;
                float mToothWhiten = seekBar6.getProgress()/100.0f;
                float mFaceShapeLevel = seekBar7.getProgress()/100.0f;
                float mCheekThinning = seekBar8.getProgress()/100.0f;
                float mCheekV = seekBar9.getProgress()/100.0f;
                float mCheekNarrow = seekBar10.getProgress()/100.0f;
                float mCheekSmall = seekBar11.getProgress()/100.0f;
                float mEyeEnlarging = seekBar12.getProgress()/100.0f;
                float mIntensityChin = seekBar13.getProgress()/100.0f;
                float mIntensityForehead = seekBar14.getProgress()/100.0f;
                float mIntensityMouth = seekBar15.getProgress()/100.0f;
                float mIntensityNose = seekBar16.getProgress()/100.0f;
                // Face shape is stored as the raw preset index in a float, so progress 3 is saved
                // as 3.0f, which matches the truncating read in the load code.
                float mFaceShape = seekBar17.getProgress();

                // Read again at click time, so the keys are built from the user id that is stored
                // when confirm is pressed.
                String userId = Preference.getString(BeautyActivity.this,"userId");
                // Writes all seventeen keys with the same suffixes as the load code. A suffix that
                // differs on either side would make that setting load from a key this screen never
                // writes.
                Preference.saveFloat(BeautyActivity.this,userId+"_mFilterLevel" ,mFilterLevel);
                Preference.saveFloat(BeautyActivity.this,userId+"_mBlurLevel" ,mBlurLevel);
                Preference.saveFloat(BeautyActivity.this,userId+"_mColorLevel" ,mColorLevel);
                Preference.saveFloat(BeautyActivity.this,userId+"_mRedLevel"  ,mRedLevel );
                Preference.saveFloat(BeautyActivity.this,userId+"_mEyeBright",mEyeBright);
                Preference.saveFloat(BeautyActivity.this,userId+"_mToothWhiten",mToothWhiten);
                Preference.saveFloat(BeautyActivity.this,userId+"_mFaceShapeLevel",mFaceShapeLevel);
                Preference.saveFloat(BeautyActivity.this,userId+"_mCheekThinning",mCheekThinning);
                Preference.saveFloat(BeautyActivity.this,userId+"_mCheekV" ,mCheekV);
                Preference.saveFloat(BeautyActivity.this,userId+"_mCheekNarrow"    , mCheekNarrow);
                Preference.saveFloat(BeautyActivity.this,userId+"_mCheekSmall"      ,mCheekSmall);
                Preference.saveFloat(BeautyActivity.this,userId+"_mEyeEnlarging"    ,mEyeEnlarging);
                Preference.saveFloat(BeautyActivity.this,userId+"_mIntensityChin"    ,mIntensityChin);
                Preference.saveFloat(BeautyActivity.this,userId+"_mIntensityForehead"  ,mIntensityForehead);
                Preference.saveFloat(BeautyActivity.this,userId+"_mIntensityMouth"  ,mIntensityMouth);
                Preference.saveFloat(BeautyActivity.this,userId+"_mIntensityNose"   ,mIntensityNose);
                Preference.saveFloat(BeautyActivity.this,userId+"_mFaceShape" ,   mFaceShape);
                        // Closes the screen right after the writes. No result is returned to the
                        // caller, so any code that needs the new settings reads them from
                        // Preference.
                        finish();

                }
        });
    }
}
