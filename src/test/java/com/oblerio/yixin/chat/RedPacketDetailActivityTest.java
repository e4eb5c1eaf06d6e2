package com.oblerio.yixin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The red packet detail screen asks the backend for the packet's first page and shows how many
 * of its shares were taken and what this account got.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketDetailActivityTest {

    private StandInBackend backend;
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/redPacket/getRedPacketDetail", new StandInBackend.Handler() {
            @Override
            public Object handle(StandInBackend.Request request) {
                asked.add(request.data());
                return JSON.parseObject("{\"redPacketTotalCount\":10,\"redPacketCount\":3,\"redPacketAmount\":1.5,"
                        + "\"redPacketDetailList\":[{\"accountInfo\":\"{\\\"accountName\\\":\\\"张三\\\"}\","
                        + "\"receiveTime\":\"1700000000000\",\"amount\":1.5,\"best\":true}]}");
            }
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000004", "钱医生");
    }


    @Test
    public void showsTakenSharesAndOwnAmount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedPacketDetailActivity.class);
        intent.putExtra("redPacketId", "rp-1");
        intent.putExtra("redPacketTitle", "恭喜发财");
        RedPacketDetailActivity activity = Robolectric.buildActivity(RedPacketDetailActivity.class, intent).setup().get();
        TextView count = activity.findViewById(R.id.activity_red_packet_detail_count);
        for (int i = 0; i < 500 && !count.getText().toString().startsWith("领取"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("rp-1", asked.get(0).getString("redPacketId"));
        assertEquals("0", asked.get(0).getString("start"));
        assertEquals("领取3/10个", count.getText().toString());
        assertEquals("1.50", ((TextView) activity.findViewById(R.id.red_packet_popup_got_coin)).getText().toString());
    }
}
