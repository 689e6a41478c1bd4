/*
 * Lays out gifts in a grid of four columns, each cell a quarter of the screen width, and tracks a
 * single selection. setData rebuilds all cells from the list and clears the selection. Each cell's
 * tag is its list index, which onClick uses both as the selection and as the child index to
 * unselect. Selection changes are reported to a GiftSelectionListener, and clicks do nothing while
 * no listener is set.
 */
package com.dorrono.libs.vmovierlive.chat.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.live.R;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

import java.util.ArrayList;

public class LiveChatGiftShowView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = LiveChatGiftShowView.class.getSimpleName();

    public static final int ROW_COUNT = 2;
    public static final int COLUMN_COUNT = 4;
    private GridLayout gridLayout;
    private ArrayList<ChatMessage.GiftMessage> gifts = new ArrayList<>();
    /**
     * The screen width divided by COLUMN_COUNT. For example, 1080 px gives 270 px per cell.
     */
    private int itemWidth;
    private GiftSelectionListener selectionListener;
    /**
     * -1 means no gift is selected. Otherwise it is both the gift's list index and its child
     * position in gridLayout.
     */
    private int selectedIndex = -1;

    public LiveChatGiftShowView(Context context) {
        super(context);
        initLayout(context);
    }

    public LiveChatGiftShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LiveChatGiftShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context){
        gridLayout = new GridLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        gridLayout.setLayoutParams(params);
        gridLayout.setColumnCount(COLUMN_COUNT);
        gridLayout.setRowCount(ROW_COUNT);
        addView(gridLayout);

        itemWidth = DensityUtil.getScreenWidth(context)/COLUMN_COUNT;
        MagicLog.debug(TAG,"ItemWidth is "+itemWidth);
    }

    /**
     * The list is kept by reference in gifts, not copied. Old cells are removed and the selection
     * is reset before new cells are added.
     */
    public void setData(@NonNull ArrayList<ChatMessage.GiftMessage> giftList){
        if(getContext() == null)
            return;
        //set data
        gifts = giftList;
        gridLayout.removeAllViews();
        selectedIndex = -1;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(int i=0; i < giftList.size(); i++){
            ChatMessage.GiftMessage giftMessage = giftList.get(i);
            // A null gift or an empty number ends the build at that point, so the cells before it
            // stay and the rest are never added. Because nothing is skipped in the middle, each
            // tag still equals its child index.
            if(giftMessage == null)
                return;
            String giftName = giftMessage.getName();
            long giftPrice = giftMessage.getPrice();
            String giftNumber = giftMessage.getNumber();
            if(TextUtils.isEmpty(giftNumber))
                return;

            //setup item
            final View giftItemView = inflater.inflate(R.layout.vmlivelib_giftitemview, null);
            ImageView giftItemImg = (ImageView) giftItemView.findViewById(R.id.giftItemImg);
            TextView giftItemName = (TextView)giftItemView.findViewById(R.id.giftItemName);//礼物名称
            TextView giftItemPrice = (TextView)giftItemView.findViewById(R.id.giftItemPrice);//价格

            //setup UI
            giftItemName.setText(giftName);
            //魔力币
            String priceString = String.format("%s魔力币",giftPrice);
            giftItemPrice.setText(priceString);//魔力币
            //根据礼物编号设置图片
            switch (giftNumber) {
                case "1":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_likeyou);
                    break;
                case "2":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_doughnut);
                    break;
                case "3":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_comeon);
                    break;
                case "4":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_goldman);
                    break;
                case "5":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_cute);
                    break;
                case "6":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_bearhug);
                    break;
                case "7":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_cake);
                    break;
                case "8":
                    giftItemImg.setImageResource(R.mipmap.vmlivelib_dialog_creditcard);
                    break;
            }

            giftItemView.setClickable(true);
            giftItemView.setTag(i);
            giftItemView.setOnClickListener(this);

            // Places gift i in row i / 4 and column i % 4. For example, i = 5 goes to row 1,
            // column 1.
            GridLayout.Spec rowSpec = GridLayout.spec(i/COLUMN_COUNT);
            GridLayout.Spec columnSpec = GridLayout.spec(i%COLUMN_COUNT);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.width = itemWidth;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.setGravity(Gravity.FILL);
            gridLayout.addView(giftItemView,params);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the click changes no selection at all.
        if(selectionListener != null){
            int selectTag = (Integer)v.getTag();
            // Clicking the selected gift again unselects it and reports onSelectionChanged(false).
            // Picking a new gift while none is selected reports onSelectionChanged(true), and
            // picking a different gift while one is selected reports onSelectionSwitched.
            if(selectTag == selectedIndex){
                v.setSelected(false);
                selectedIndex = -1;
                //这次取消了
                selectionListener.onSelectionChanged(false);
            }else{
                if(selectedIndex != -1){
                    //如果刚才已经有一个选中的，应该将之前选中的取消掉
                    View lastSelectView = gridLayout.getChildAt(selectedIndex);
                    if(lastSelectView != null){
                        lastSelectView.setSelected(false);
                    }
                    selectionListener.onSelectionSwitched();
                }else{
                    selectionListener.onSelectionChanged(true);
                }

                //选了一个新的Item
                v.setSelected(true);
                selectedIndex = selectTag;
            }
            MagicLog.debug(TAG,"onClick tag "+selectTag);
        }
    }

    public int getSelected() {
        return selectedIndex;
    }

    public void setOnSelectedStateChangeListener(GiftSelectionListener giftSelectionListener) {
        this.selectionListener = giftSelectionListener;
    }

    public interface GiftSelectionListener{

        void onSelectionSwitched();

        void onSelectionChanged(boolean isFirstSelected);
    }
}
