/*
 * Picker panel for danmaku style, with three type buttons, two text size buttons and three color
 * buttons, each carrying its value as a view tag. A click clears the selected state within its own
 * group, copies the clicked view's tag into the matching field and marks that view selected, so
 * each group keeps a single selection. resetToDefaults, which also runs at construction, selects
 * the middle type, the small size and white. setOnConfigChangedListener does not store the
 * listener; it only calls it once with the current three values.
 */
package evrilor.dorrono.com.danmakulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VDanmakuConfigView extends RelativeLayout implements View.OnClickListener {

    /**
     * The tag keys are resource ids, as View.setTag(int, Object) requires, so all three values can
     * sit on views without their keys clashing.
     */
    private static final int TAG_TYPE = R.id.danmaku_configview_tag_type;
    private static final int TAG_TEXT_SIZE = R.id.danmaku_configview_tag_textsize;
    private static final int TAG_TEXT_COLOR = R.id.danmaku_configview_tag_textcolor;

    private ImageView typeTopView;
    private ImageView typeMidView;
    private ImageView typeBottomView;

    private ImageView textSizeLargeView;
    private ImageView textSizeSmallView;

    private ImageView whiteColorView;
    private ImageView redColorView;
    private ImageView blueColorView;

    private float textSize;
    private int danmakuType;
    private int textColor;

    public VDanmakuConfigView(Context context) {
        super(context);

        initView(context);
    }

    public VDanmakuConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public VDanmakuConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.danmaku_config, this);

        typeTopView = (ImageView) findViewById(R.id.danmakuconfig_typetop);
        typeMidView = (ImageView) findViewById(R.id.danmakuconfig_typemid);
        typeBottomView = (ImageView) findViewById(R.id.danmakuconfig_typebottom);
        textSizeLargeView = (ImageView) findViewById(R.id.danmakuconfig_textsizelarge);
        textSizeSmallView = (ImageView) findViewById(R.id.danmakuconfig_textsizesmall);
        whiteColorView = (ImageView) findViewById(R.id.danmakuconfig_whitecolor);
        redColorView = (ImageView) findViewById(R.id.danmakuconfig_redcolor);
        blueColorView = (ImageView) findViewById(R.id.danmakuconfig_bluecolor);

        // These type codes are the same type keys VDanmakuView sets up, where 1 is its default
        // type.
        typeTopView.setTag(TAG_TYPE, 5);
        typeMidView.setTag(TAG_TYPE, 1);
        typeBottomView.setTag(TAG_TYPE, 4);

        // Sizes are boxed as Float and colors as Integer, and the setters unbox with exactly those
        // casts, so tagging a size as an int would throw ClassCastException.
        textSizeSmallView.setTag(TAG_TEXT_SIZE, DanmakuDefaults.textSizeSmall);
        textSizeLargeView.setTag(TAG_TEXT_SIZE, DanmakuDefaults.textSizeLarge);

        whiteColorView.setTag(TAG_TEXT_COLOR, DanmakuColors.colorWhite);
        redColorView.setTag(TAG_TEXT_COLOR, DanmakuColors.colorRed);
        blueColorView.setTag(TAG_TEXT_COLOR, DanmakuColors.colorBlue);

        typeTopView.setOnClickListener(this);
        typeMidView.setOnClickListener(this);
        typeBottomView.setOnClickListener(this);

        textSizeLargeView.setOnClickListener(this);
        textSizeSmallView.setOnClickListener(this);

        whiteColorView.setOnClickListener(this);
        redColorView.setOnClickListener(this);
        blueColorView.setOnClickListener(this);

        resetToDefaults();
    }

    @Override
    public void onClick(View v) {
        if (v == typeTopView || v == typeMidView || v == typeBottomView) {
            resetTypeSelection();
            setDanmakuConfigType(v);
        }

        if(v == textSizeLargeView || v == textSizeSmallView) {
            resetTextSizeSelection();
            setDanmakuConfigTextSize(v);
        }

        if(v == whiteColorView || v == redColorView || v == blueColorView) {
            resetColorSelection();
            setDanmakuConfigTextColor(v);
        }

        // Runs for every clicked view after its group has been reset, so the new choice ends up as
        // the only selected view in its group.
        v.setSelected(true);
    }

    private void resetTypeSelection() {
        typeTopView.setSelected(false);
        typeMidView.setSelected(false);
        typeBottomView.setSelected(false);
    }

    private void resetTextSizeSelection() {
        textSizeLargeView.setSelected(false);
        textSizeSmallView.setSelected(false);
    }

    private void resetColorSelection() {
        whiteColorView.setSelected(false);
        redColorView.setSelected(false);
        blueColorView.setSelected(false);
    }

    private void setDanmakuConfigTextColor(View v) {
        textColor = (Integer) v.getTag(TAG_TEXT_COLOR);
    }

    private void setDanmakuConfigType(View v) {
        danmakuType = (Integer) v.getTag(TAG_TYPE);
    }

    private void setDanmakuConfigTextSize(View v) {
        textSize = (Float) v.getTag(TAG_TEXT_SIZE);
    }

    /**
     * Clears and reselects all three groups, then loads the default values from those same views'
     * tags, so the selection and the fields stay in step.
     */
    public void resetToDefaults() {
        resetTypeSelection();
        resetTextSizeSelection();
        resetColorSelection();

        typeMidView.setSelected(true);
        textSizeSmallView.setSelected(true);
        whiteColorView.setSelected(true);

        setDanmakuConfigType(typeMidView);
        setDanmakuConfigTextSize(textSizeSmallView);
        setDanmakuConfigTextColor(whiteColorView);
    }

    public void setOnConfigChangedListener(OnConfigChangedListener listener) {
        // The listener is called once with the current values; later clicks do not notify it, and
        // a null listener throws.
        listener.onConfigChanged(textSize, danmakuType, textColor);
    }

    public interface OnConfigChangedListener {
        public void onConfigChanged(float textSize, int danmakuType, int textColor);
    }
}
