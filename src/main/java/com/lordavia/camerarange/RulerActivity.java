/*
 * Builds the screen in onCreate and wires three listeners: back finishes, the unit button flips
 * the ruler's unit and then relabels itself through showUnit, and the ruler's touch callbacks
 * switch the control strip's visibility. The label always matches the ruler's current unit,
 * because showUnit runs once after set-up and again after every toggle.
 */
package com.lordavia.camerarange;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordavia.camerarange.view.RulerView_single;
import com.lordavia.common.act.BaseActivity;

/**
 * On-screen ruler: dragging sets the band whose length RulerView_single shows. The unit button
 * switches between centimetres and inches; the buttons hide while a finger is on the ruler.
 */
public class RulerActivity extends BaseActivity {
    public RulerView_single rulerView;
    public TextView unitButton;
    public View controls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruler);
        rulerView = (RulerView_single) findViewById(R.id.ruler_view);
        unitButton = (TextView) findViewById(R.id.tv_ruler_unit);
        controls = findViewById(R.id.ll_ruler_controls);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        unitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any unit other than centimetres is treated as inches here, so the toggle always
                // lands on one of the two units.
                if (rulerView.getUnitType() == RulerView_single.ScaleUnit.TYPE_CENTIMETER) {
                    rulerView.setUnitType(RulerView_single.ScaleUnit.TYPE_INCH);
                } else {
                    rulerView.setUnitType(RulerView_single.ScaleUnit.TYPE_CENTIMETER);
                }
                showUnit();
            }
        });
        rulerView.setTouchListener(new RulerView_single.RulerTouchListener() {
            @Override
            public void onTouchDown() {
                // INVISIBLE rather than GONE keeps the strip's space in the layout, so nothing
                // reflows while the finger drags.
                controls.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTouchUp() {
                controls.setVisibility(View.VISIBLE);
            }
        });
        // Sets the first label; until this runs the button shows only whatever text the layout
        // gives it.
        showUnit();
    }

    /**
     * The button names the unit the ruler shows now.
     */
    public void showUnit() {
        unitButton.setText(rulerView.getUnitType() == RulerView_single.ScaleUnit.TYPE_CENTIMETER
                ? R.string.unit_cm : R.string.unit_inch);
    }
}
