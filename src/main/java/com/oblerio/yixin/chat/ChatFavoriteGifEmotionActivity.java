/*
 * Shows the GIF files found in StoragePaths.favoriteGifDir as a grid, drawing each as a still
 * image of its current frame, with a final "add" tile that opens the image picker. onCreate sets
 * up the title bar and then calls initGifList. initGifList gets the file paths from loadGifPaths
 * and hands them to GifEmotionAdapter. Long-pressing a GIF tile calls confirmDelete, which deletes
 * the file and its list entry once the user confirms. The adapter depends on the "add" entry being
 * the last item in its list.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 聊天表情界面（显示收藏的gif表情）
 */
public class ChatFavoriteGifEmotionActivity extends SlideAnimActivity {
    //<editor-fold desc="Fields">

    private GridView gifGridView;
    private GifEmotionAdapter adapter;


    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_favorite_gif_emotion);
        initTitleBar();
        initGifList();

    }


    /**
     * This calls loadGifPaths twice, once for the emptiness check and once for the adapter, so the
     * directory is listed twice. Because loadGifPaths always appends the "add" entry, the adapter
     * is created here.
     */
    private void initGifList() {
        gifGridView = (GridView) findViewById(R.id.activity_favorite_gif_list);
        if (loadGifPaths().isEmpty()) {
            gifGridView.setVisibility(View.GONE);
        } else {
            gifGridView.setVisibility(View.VISIBLE);
            adapter = new GifEmotionAdapter(mActivity, loadGifPaths());
            gifGridView.setAdapter(adapter);
        }

    }


    /**
     * Collects the absolute path of every entry in the favorite directory, in listFiles order, and
     * then appends the literal "add". A missing or unreadable directory makes listFiles return
     * null, so the result is just ["add"]. For example, files a.gif and b.gif give [".../a.gif",
     * ".../b.gif", "add"].
     */
    private List<String> loadGifPaths() {
        List<String> paths = new ArrayList<>();
        File[] files = new File(StoragePaths.favoriteGifDir).listFiles();
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        // 最后一项为“添加”按钮
        paths.add("add");
        return paths;
    }


    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("我添加的表情");
        titleBar.alignTitleLeft();
    }

    /**
     * The positive button deletes the file on disk, removes the first list entry equal to uri by
     * value, and refreshes the grid. The negative button has no listener, so cancelling changes
     * nothing.
     */
    private void confirmDelete(final String uri) {
        CustomAlertDialog.showConfirmDialog(mActivity,
                "提示",
                "确定删除该文件吗？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.deleteFile(new File(uri));
                        adapter.getData().remove(uri);
                        adapter.notifyDataSetChanged();
                    }
                }, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private class GifEmotionAdapter extends ListDataAdapter<String> {

        public GifEmotionAdapter(Context context, List<String> data) {
            super(context, data);
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            EmotionViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_activity_chat_favorite_gif_emotion_item, null);
                holder = new EmotionViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.activity_chat_image_image);
                holder.checkBox = (CheckBox) view.findViewById(R.id.activity_chat_image_checkbox);


                view.setTag(holder);
            } else {
                holder = (EmotionViewHolder) view.getTag();
            }

            // The last position is always the "add" entry that loadGifPaths appended. Both
            // branches set or clear both listeners because a recycled view still carries the
            // listeners of its previous position.
            if (position == this.getCount() - 1) {
                holder.image.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.selector_common_square_add));
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMessageUtils.openImagePicker(mActivity);
                    }
                });
                holder.image.setOnLongClickListener(null);
            } else {
                final String path = getItem(position);
                holder.image.setOnClickListener(null);
                try {
                    // Only the current frame is shown as a Bitmap, so tiles do not animate. On an
                    // IOException the trace is printed and the tile keeps whatever image the
                    // recycled view already had.
                    GifDrawable gifFromFile = new GifDrawable(path);
                    Bitmap results = gifFromFile.getCurrentFrame();
                    holder.image.setImageBitmap(results);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDelete(path);
                        // Returning true marks the long press as consumed.
                        return true;
                    }
                });
            }

            return view;
        }
    }


    /**
     * Holds the views found once when a row is inflated, so rebinding a recycled row skips
     * findViewById.
     */
    static class EmotionViewHolder {

        private ImageView image;

        private CheckBox checkBox;
    }

}
