/*
 * Builds an equalizer screen from static audio-effect wrappers: an on/off switch for all effects,
 * a preset spinner, up to five band seek bars, and rotary controls for bass boost, virtualizer,
 * loudness and reverb on a two-page pager. Each control is restored from the saved preferences in
 * Extras when the view is made, and it sends user changes straight to its effect wrapper. The band
 * bars and the spinner depend on each other: a spinner choice rewrites the bars through
 * seekBarFinal, and moving a bar switches the spinner to its custom entry. Bar progress is the
 * band level minus the lowest level of the range.
 */
package com.music.radio.tamil.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.music.radio.tamil.R;
import com.music.radio.tamil.adapters.AdapterEqualizer;
import com.music.radio.tamil.customviews.EqView;
import com.music.radio.tamil.customviews.VerticalSeekBar;
import com.music.radio.tamil.equalizerCore.BassBoosts;
import com.music.radio.tamil.equalizerCore.Equalizers;
import com.music.radio.tamil.equalizerCore.Loud;
import com.music.radio.tamil.equalizerCore.Reverb;
import com.music.radio.tamil.equalizerCore.Virtualizers;
import com.music.radio.tamil.equalizerUtils.Extras;

import java.util.ArrayList;
import java.util.List;

public class FragmentEq extends Fragment {

    private final String TAG = FragmentEq.class.getSimpleName();
    private SwitchCompat switchCompat;
    private View eqView, eqViews;
    private List<View> viewList;
    private EqView bassBoost, virtualizerBoost, reverb, loudnessBoost;
    private ViewPager effectpager;
    private int gain, accentcolor;
    private float inc;
    private VerticalSeekBar seekBar;
    private TextView textView;
    private AppCompatSpinner appCompatSpinner;
    List<String> presetList;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Band bars in band order, filled by initEq and read by the spinner listener to show preset
     * levels; its five slots match the five bars in the layout.
     */
    private VerticalSeekBar[] seekBarFinal = new VerticalSeekBar[5];
    private AdapterEqualizer playingPagerAdapter;
    /**
     * Last strengths sent to the virtualizer, reverb and bass boost effects.
     */
    private short virtualstr, presetreverb, str;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_eq, container, false);
        setupInstace(root);
        return root;
    }

    /**
     * Order matters: initEq fills seekBarFinal before initPresets sets the spinner listener that
     * writes to it, and initPresets assigns the spinner that the bar listeners later select.
     */
    private void setupInstace(View root) {
        switchCompat = root.findViewById(R.id.switch_button);

        effectpager = root.findViewById(R.id.effect_pager);

        // The throwaway parent only supplies layout parameters; with attachToRoot false the
        // inflated page is not added to it.
        LinearLayout eq_view = new LinearLayout(getContext());
        eqView = LayoutInflater.from(getContext()).inflate(R.layout.eq_view, eq_view, false);
        bassBoost = eqView.findViewById(R.id.bassboost);
        virtualizerBoost = eqView.findViewById(R.id.virtualizerboost);
        loudnessBoost = eqView.findViewById(R.id.loudboost);
        loudnessBoost.setVisibility(View.GONE);

        LinearLayout reverbs = new LinearLayout(getContext());
        eqViews = LayoutInflater.from(getContext()).inflate(R.layout.eq_views, reverbs, false);
        reverb = eqViews.findViewById(R.id.reverb);
        // The reverb control stays hidden, although initPresetReverbBoost below still applies its
        // saved strength.
        reverb.setVisibility(View.GONE);

        // Page 0 holds bass, virtualizer and loudness; page 1 holds reverb.
        viewList = new ArrayList<>(2);
        viewList.add(eqView);
        viewList.add(eqViews);

        playingPagerAdapter = new AdapterEqualizer(viewList);

        effectpager.setAdapter(playingPagerAdapter);

        switchEq();
        initBassBoost();
        initEq(root);
        initPresets(root);
        initVirtualizerBoost();
        // The loudness control is set up and shown only on KitKat (API 19) and newer; on older
        // systems it stays hidden and no saved gain is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            initLoudnessBoost();
            loudnessBoost.setVisibility(View.VISIBLE);
        }
        initPresetReverbBoost();

    }

    /**
     * Restores the switch from Extras without touching the effects, then saves and applies each
     * user toggle. A click listener is used, so the setChecked call during the restore does not
     * fire enableDisable.
     */
    private void switchEq() {
        if (switchCompat != null) {
            switchCompat.setChecked(Extras.getInstance().getEqSwitch());
            switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchCompat.isChecked()) {
                        Extras.getInstance().eqSwitch(true);
                        enableDisable(true);
                    } else {
                        Extras.getInstance().eqSwitch(false);
                        enableDisable(false);
                    }
                }
            });
        }
    }

    /**
     * Turns all five effect wrappers on or off together.
     */
    private void enableDisable(Boolean enabled) {
        Equalizers.setEnabled(enabled);
        BassBoosts.setEnabled(enabled);
        Virtualizers.setEnabled(enabled);
        Loud.setEnabled(enabled);
        Reverb.setEnabled(enabled);
    }

    /**
     * Fills the spinner with the preset names, restores the saved position and applies a chosen
     * preset to the band bars. With an empty list it returns before any adapter or listener is
     * set.
     */
    private void initPresets(View rootView) {

        appCompatSpinner = rootView.findViewById(R.id.presets_spinner);

        presetList = getPresetNames();
        if (presetList == null || presetList.size() == 0) {
            return;
        }

        arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (int i = 0; i < presetList.size(); i++) {
            arrayAdapter.add(presetList.get(i));
            appCompatSpinner.setAdapter(arrayAdapter);
        }

        // Get Current Selected Preset From Extras
        int pos = Extras.getInstance().getPresetPos();    //Get Saved PresetPos and set Spinner to that PresetPos
        // A saved position past the end of the list, for example after the preset count shrank, is
        // ignored and the spinner keeps its first item.
        if (pos < presetList.size()) {
            appCompatSpinner.setSelection(pos);
        }

        // A Spinner reports its initial selection once it is laid out, so the restored preset is
        // applied again when the screen opens.
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the system preset count pick a system preset; the last position
                // is the custom entry. Both branches are skipped when either count is -1.
                if (position < presetList.size()) {
                    Extras.getInstance().savePresetPos(position);   //Save selected Preset to extras
                    short numpreset = Equalizers.getPresetNo();    //No. Of Presets in Android System
                    short numbands = Equalizers.getNumberOfBands(); //Get No. Of BandS in system
                    if (numpreset != -1 && numbands != -1) {
                        //Check if selected Preset less than number of presets in system
                        if (position < numpreset) {
                            //Set Selected Preset in system
                            Equalizers.usePreset((short) position);
                            // Each band is read back after usePreset. With a range of {-1500,
                            // 1500} and a level of 300, the bar gets 300 - (-1500) = 1800.
                            for (short i = 0; i < numbands; i++) {
                                final short[] bandLevelRange = Equalizers.getBandLevelRange();
                                final short bandLevel = Equalizers.getBandLevel(i);
                                // Set Seekbar progress to selected Preset
                                if (bandLevelRange != null && i < seekBarFinal.length) {
                                    seekBarFinal[i].setProgress(bandLevel - bandLevelRange[0]);
                                }
                            }
                        } else {
                            Log.d(TAG, "Error buddy");
                            //If Selected Preset is not in system means Custom Preset
                            for (short i = 0; i < numbands; i++) {
                                final short[] bandLevelRange = Equalizers.getBandLevelRange();
                                //Set Custom Preset in Seekbar Progress
                                if (bandLevelRange != null && i < seekBarFinal.length) {
                                    // Custom levels come from the saved "level" + band keys. A
                                    // missing key gives 0, which for a range of {-1500, 1500} puts
                                    // the bar at 1500, the middle.
                                    seekBarFinal[i].setProgress(Extras.getInstance().getEqPref().getInt("level" + i, 0) - bandLevelRange[0]);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the system preset names in index order with the custom entry appended, so the custom
     * entry's index equals the preset count. With zero presets it returns an empty list with no
     * custom entry; a count of -1 skips the loop and leaves only the custom entry.
     */
    private List<String> getPresetNames() {
        List<String> presets = new ArrayList<>();
        short numPreset = Equalizers.getPresetNo();
        if (numPreset == 0) {
            return presets;
        }
        for (short n = 0; n < numPreset; n++) {
            presets.add(Equalizers.getPresetNames(n));
            Log.d(TAG, n + presets.get(n));
        }
        presets.add(getString(R.string.custom));
        return presets;
    }

    /**
     * Maps control progress to strength by multiplying by 50, so progress 20 sends 1000. A saved
     * strength below 50 converts to progress 0 (for example 40 * 20 / 1000 = 0), so the control
     * shows 1 and the saved strength is not applied.
     */
    private void initBassBoost() {
        bassBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                str = (short) (((float) progress) * 50F);
                BassBoosts.setBassBoostStrength(str);
            }
        });

        // Converts saved strength back to progress, so 1000 becomes 1000 * 20 / 1000 = 20. The
        // saved strength itself, not the progress, is then applied to the effect.
        int bass = ((Extras.getInstance().getEqPref().getInt("BassBoost", 0)) * 20 / 1000);
        if (bass > 0) {
            bassBoost.setProgress(bass);
            BassBoosts.setBassBoostStrength((short) Extras.getInstance().getEqPref().getInt("BassBoost", 0));
        } else {
            bassBoost.setProgress(1);
        }
        bassBoost.setLabel(getString(R.string.Bass));
    }

    /**
     * Reverb progress times 0.3 is truncated to a short, so progress 20 sends 6 and progress 3
     * sends 0. Saved values convert back by times 20 / 6, so a saved 6 shows as 20 and a saved 1
     * as 3.
     */
    private void initPresetReverbBoost() {
        reverb.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                presetreverb = (short) (((float) progress) * 0.3F);
                Reverb.setPresetReverbStrength(presetreverb);
            }
        });

        int reverb_ = ((Extras.getInstance().getEqPref().getInt("PresetReverb", 0)) * 20 / 6);
        if (reverb_ > 0) {
            reverb.setProgress(reverb_);
            Reverb.setPresetReverbStrength((short) Extras.getInstance().getEqPref().getInt("PresetReverb", 0));
        } else {
            reverb.setProgress(1);
        }
        reverb.setLabel(getString(R.string.reverb));
    }

    /**
     * Uses the same scale as bass boost: progress times 50 is the strength, and a saved strength
     * under 50 shows progress 1 without being applied.
     */
    private void initVirtualizerBoost() {
        virtualizerBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                virtualstr = (short) (((float) progress) * 50F);
                Virtualizers.setVirtualizerStrength(virtualstr);
            }
        });
        virtualizerBoost.setLabel(getString(R.string.Virtual));

        int virtual = ((Extras.getInstance().getEqPref().getInt("VirtualBoost", 0)) * 20 / 1000);
        if (virtual > 0) {
            virtualizerBoost.setProgress(virtual);
            Virtualizers.setVirtualizerStrength((short) Extras.getInstance().getEqPref().getInt("VirtualBoost", 0));
        } else {
            virtualizerBoost.setProgress(1);
        }
    }

    /**
     * Gain is progress times 5, so progress 20 sends 100. A saved gain of 100 shows as 100 * 20 /
     * 100 = 20, and a saved gain under 5 shows 1 and is not applied.
     */
    private void initLoudnessBoost() {
        loudnessBoost.setOnProgressChangedListener(new EqView.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                gain = (short) (((float) progress) * 5F);
                Loud.setLoudnessEnhancerGain(gain);
            }
        });

        int loud = ((Extras.getInstance().getEqPref().getInt("Loud", 0)) * 20 / 100);
        if (loud > 0) {
            loudnessBoost.setProgress(loud);
            Loud.setLoudnessEnhancerGain(Extras.getInstance().getEqPref().getInt("Loud", 0));
        } else {
            loudnessBoost.setProgress(1);
        }
        loudnessBoost.setLabel(getString(R.string.loudness));
    }

    /**
     * Binds each system band to one of the five layout bars and labels, sets the bar's range from
     * the band level range, restores its progress, and installs a listener that writes user moves
     * to the band.
     */
    private void initEq(View rootView) {
        try {
            for (short i = 0; i < Equalizers.getNumberOfBands(); i++) {
                final short[] bandLevel = Equalizers.getBandLevelRange();
                // These new views are kept only for band numbers past 4, which no layout slot
                // matches; for such a band the store into seekBarFinal throws and the outer catch
                // ends setup.
                seekBar = new VerticalSeekBar(getContext());
                textView = new TextView(getContext());

                switch (i) {
                    case 0:
                        seekBar = rootView.findViewById(R.id.seek_bar1);
                        textView = rootView.findViewById(R.id.level1);
                        break;
                    case 1:
                        seekBar = rootView.findViewById(R.id.seek_bar2);
                        textView = rootView.findViewById(R.id.level2);
                        break;
                    case 2:
                        seekBar = rootView.findViewById(R.id.seek_bar3);
                        textView = rootView.findViewById(R.id.level3);
                        break;
                    case 3:
                        seekBar = rootView.findViewById(R.id.seek_bar4);
                        textView = rootView.findViewById(R.id.level4);
                        break;
                    case 4:
                        seekBar = rootView.findViewById(R.id.seek_bar5);
                        textView = rootView.findViewById(R.id.level5);
                        break;
                }
                seekBarFinal[i] = seekBar;

                final short eqbands = i;
                seekBar.setId(i);
                textView.setTextColor(Color.BLACK);
                seekBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.thumb));
                // Tinting the thumb and setting the tint modes use Lollipop (API 21) methods, so
                // older systems keep the default look.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    seekBar.getThumb().setTint(Color.RED);
                    seekBar.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
                    seekBar.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                }
                if (bandLevel != null) {
                    // With a range of {-1500, 1500} the bar runs from 0 to 3000.
                    seekBar.setMax(bandLevel[1] - bandLevel[0]);

                    // If the saved spinner position is a system preset, the bar shows the band's
                    // current level; otherwise it shows the saved custom level.
                    if (Extras.getInstance().getPresetPos() < Equalizers.getPresetNo()) {
                        seekBarFinal[i].setProgress(Equalizers.getBandLevel(i) - bandLevel[0]);
                    } else {
                        seekBarFinal[i].setProgress(Extras.getInstance().getEqPref().getInt("level" + i, 0) - bandLevel[0]);
                    }
                }
                int frequency = Equalizers.getCenterFreq(i);
                // The centre frequency is divided as milliHertz: 60000 shows 60Hz and 14000000
                // shows 14kHz. Values from 1000000 up are shown in kHz.
                if (frequency < 1000000) {
                    textView.setText((frequency / 1000) + "Hz");
                } else {
                    textView.setText((frequency / 1000000) + "kHz");
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            // Only changes flagged as coming from the user are written to the
                            // effect. Progress 1800 on a range starting at -1500 sets level 300.
                            if (fromUser && bandLevel != null) {
                                short bandLevelset = (short) (bandLevel[0] + (short) seekBar.getProgress());
                                Equalizers.setBandLevel(eqbands, bandLevelset);
                                // Moving a bar selects the custom entry, whose index equals the
                                // preset count; with no presets, position 0 is selected.
                                if (Equalizers.getPresetNo() != 0) {
                                    appCompatSpinner.setSelection(Equalizers.getPresetNo());
                                } else {
                                    appCompatSpinner.setSelection(0);
                                }
                                // Stores the new level for this band through Equalizers.
                                Equalizers.savePrefs(eqbands, bandLevelset);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to init eq");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only checks attachment; all view setup has already happened in onCreateView.
        if (getActivity() == null) {
            return;
        }
    }

}
