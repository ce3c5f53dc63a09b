/*
 * Lets the user pick one of eight header images. The chosen index is saved in the
 * "my_preferences_back_color" preferences under "backKey", which WhoWorkActivity reads to index an
 * identical array. Indices 0 and 1 are open to everyone, while a higher index opens the VIP
 * upgrade screen for non-VIP users. After saving, the screen closes and posts a MessageEvent on
 * the default EventBus.
 */
package cn.belvalin.daoban.ui.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.ColorTypeAdapter;
import cn.belvalin.daoban.event.MessageEvent;

import com.common.tang.activity.MyBaseAppActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.tang.project.utils.MyUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

// TypeColorActivity  更换皮肤颜色页面
public class TypeCokorActivity extends MyBaseAppActivity implements  ColorTypeAdapter.OnItemClickListener{
    /**
     * Only the index is saved, and WhoWorkActivity applies it to its own copy of this array, so
     * both arrays must keep the same entries in the same order.
     */
    private Integer[] colors = {
            R.mipmap.image_home_banner1, R.mipmap.image_home_banner2,R.mipmap.image_home_banner3,
            R.mipmap.image_home_banner4,R.mipmap.image_home_banner5,R.mipmap.image_home_banner6,
            R.mipmap.image_home_banner7,R.mipmap.image_home_banner8
    };
    @BindView(R.id.type_color)
    RecyclerView recyclerView;
    private ColorTypeAdapter adapter;



    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_color_type;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        initPubTitleBar("主题皮肤",true);
        initialRecyclerView();
    }

    private void initialRecyclerView() {
        adapter = new ColorTypeAdapter(this);
        initRecyclerView(2,recyclerView, adapter);
        adapter.replaceData(Arrays.asList(colors));
    }

    @Override
    public void onItemClick(int i) {
        // Example: a non-VIP user tapping i = 3 is sent to VipUpdateActivity2 and nothing is
        // saved; tapping i = 1 saves at once whatever the VIP status.
        if (i>1&&!MyUtils.isVip()){
            MyUtils.startActivity(this, VipUpdateActivity2.class);
        }else {
            SharedPreferences preferences = getSharedPreferences("my_preferences_back_color", MODE_PRIVATE);
            //获得编辑器
            SharedPreferences.Editor editor = preferences.edit();
            //添加数据
            editor.putInt("backKey", i);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a screen reading them right afterwards sees the new index.
            editor.apply();

            Toast.makeText(mContext,"设置成功！",Toast.LENGTH_SHORT).show();

            // finish only schedules closing; the event post and log below still run in this same
            // call.
            finish();

            MessageEvent event = new MessageEvent("Hello, EventBus!");
            EventBus.getDefault().post(event);

            Log.d("yxd",""+i);
        }
    }
}
