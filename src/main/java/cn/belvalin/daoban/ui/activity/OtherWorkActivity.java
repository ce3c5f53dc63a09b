/*
 * Skin picker that shows six preview images in a RecyclerView. When one is tapped, it saves the
 * tapped position in private SharedPreferences, shows a confirmation toast and closes. Only the
 * index is stored, never the image resource itself.
 */
package cn.belvalin.daoban.ui.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.ColorTypeAdapter;

import com.common.tang.activity.MyBaseAppActivity;

import java.util.Arrays;

public class OtherWorkActivity extends MyBaseAppActivity implements ColorTypeAdapter.OnItemClickListener {

    private ColorTypeAdapter adapter;

    @BindView(R.id.type_color)
    RecyclerView recyclerView;


    /**
     * Order matters: the saved value is a position in this array, so reordering or inserting
     * entries changes which skin an already stored index refers to.
     */
    private Integer[] colors = {R.mipmap.image_pifu_suo1, R.mipmap.image_pifu_suo2, R.mipmap.image_pifu_suo3, R.mipmap.image_pifu_suo4, R.mipmap.image_pifu_suo5, R.mipmap.image_pifu_suo6};

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_other_work;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("主题皮肤", true);
        initialRecyclerView();
    }

    private void initialRecyclerView() {
        adapter = new ColorTypeAdapter(this);
        initRecyclerView(2, recyclerView, adapter);
        adapter.replaceData(Arrays.asList(colors));

    }

    @Override
    public void onItemClick(int position) {
        // Readers of the skin must use the same file name and "backKey".
        SharedPreferences sp = getSharedPreferences("my_preferences_back_color", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //存储所选皮肤在列表中的位置
        editor.putInt("backKey", position);
        // apply() writes in the background without blocking, so finish can follow at once.
        editor.apply();
        Toast.makeText(mContext, "设置成功！", Toast.LENGTH_SHORT).show();
        finish();

        Log.d("yxd", "" + position);

    }


}
