/*
 * Runs a quick video consult with a pharmacist from the list screen to the evaluation screen,
 * against the stub dispatch server, with Wi-Fi faked on. The quick consult button first logs the
 * device in and then starts ConsultService. The test builds that service by hand and registers its
 * binder, so Consult2Activity binds to the same instance, and it then drives mute, video, a
 * prescription upload and a drug recommendation through the screen. Hanging up starts the drug
 * screen and the evaluation screen, and the server records an end time. noPharmacistOnlineIsSaid
 * checks the service's message when no pharmacist is online.
 */
package com.welvidex.guiyiyun.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.service.ConsultService;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;
import com.welvidex.guiyiyun.ui.order.DrugToBuyActivity;
import com.welvidex.stubs.server.DispatchServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A quick video consult with a pharmacist, from the list screen to the evaluation screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoConsultTest extends AppTest {

    @Test
    public void quickVideoConsultEndsOnEvaluation() throws Exception {
        final DispatchServer dispatch = servers().dispatch;
        dispatch.setRecommendDelay(-1); // the pharmacist recommends when the test says so
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi link allows the consult and starts it with video on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // not logged in: quick consult logs the device in first
        final SimpleConsultActivity list = startApp(SimpleConsultActivity.class).get();
        list.findViewById(R.id.btnFastConsult).performClick();
        // A one-element array lets the lambda below store the intent it finds.
        final Intent[] started = new Intent[1];
        // The device login comes before the service start, so the test waits for the intent
        // instead of reading it at once.
        waitUntil(() -> (started[0] = nextStartedService()) != null);
        assertTrue(app().getLoginInfo().getToken() != null);

        Intent serviceIntent = started[0];
        // The service is built by hand from the started intent and given one start command, with
        // flags 0 and start id 1.
        final ConsultService service = Robolectric.buildService(ConsultService.class, serviceIntent).create()
                .startCommand(0, 1).get();
        // Registering the binder makes the consult screen bind to this same service instance.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), ConsultService.class),
                new ComponentName(app(), ConsultService.class), service.onBind(serviceIntent));
        Intent screenIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(Consult2Activity.class.getName(), screenIntent.getComponent().getClassName());
        final Consult2Activity screen = Robolectric.buildActivity(Consult2Activity.class, screenIntent).setup().get();

        // dispatch login, queue position, accept; the talk timer runs in the title
        waitUntil(() -> service.getStatus() == 1 && screen.findViewById(R.id.btnMute).getVisibility() == View.VISIBLE);
        // The service's log must hold a line with command:4007, which the test looks for under the
        // ConsultService tag.
        assertTrue(ShadowLog.getLogsForTag("ConsultService").stream().anyMatch(l -> l.msg.contains("command:4007")));
        waitUntil(() -> "王建国".equals(text(screen, R.id.txtName)));
        // Moving the main looper's clock on by 2 seconds lets the talk timer update the title,
        // which must then read as two digits, a colon and two digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(screen, R.id.txtTitle).matches("\\d\\d:\\d\\d"));

        // mute; video is on (Wi-Fi), off, on again
        CheckBox mute = (CheckBox) screen.findViewById(R.id.btnMute);
        mute.performClick();
        assertTrue(service.isMute());
        // The mute toast reads 启动静音.
        assertEquals("启动静音", ShadowToast.getTextOfLatestToast());
        CheckBox video = (CheckBox) screen.findViewById(R.id.btnVideo);
        // On Wi-Fi the video box starts checked with its frame visible, and each click toggles the
        // frame.
        assertTrue(video.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameVideo).getVisibility());
        video.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.frameVideo).getVisibility());
        video.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frameVideo).getVisibility());

        // a prescription photo from the album goes to the dispatch server
        screen.findViewById(R.id.btnPrescription).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        // A ten-byte file is written, since the test only checks that one picture reaches the
        // dispatch server.
        File photo = new File(app().getCacheDir(), "prescription.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6, (byte) 0xFF, (byte) 0xD9});
        }
        // The album result is delivered by hand, with the file paths as a String array under data.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("data", new String[]{photo.getAbsolutePath()}));
        // The upload runs after the result, so the test waits first for the done toast and then
        // for the picture on the server.
        waitUntil(() -> "上传处方完成".equals(ShadowToast.getTextOfLatestToast()));
        final DispatchServer.Consult consult = dispatch.getConsults().get(0);
        waitUntil(() -> consult.getPictures().size() == 1);

        // the pharmacist recommends drugs
        assertTrue(dispatch.recommend(consult.getSessionId()));
        // The button shows the number of recommended items, 2, and the text names one of them with
        // its quantity.
        waitUntil(() -> "2".equals(((Button) screen.findViewById(R.id.btnRecommend)).getText().toString()));
        assertTrue(text(screen, R.id.txtRecommend).contains("布洛芬缓释胶囊(x2)"));
        show("consult", screen);
        shown(screen.findViewById(R.id.txtName));
        shown(screen.findViewById(R.id.btnRecommend));
        shown(screen.findViewById(R.id.txtRecommend));
        shown(screen.findViewById(R.id.btnMute));
        shown(screen.findViewById(R.id.btnVideo));

        // hang up: the evaluation screen, then the recommended drugs
        ((ViewGroup) screen.findViewById(R.id.layoutCtrl)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        // Both intents are taken from the shadow in turn and then checked by class; the evaluation
        // must carry a consult time above 0.
        Intent drugs = shadowOf(screen).getNextStartedActivity();
        Intent evaluate = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrugToBuyActivity.class.getName(), drugs.getComponent().getClassName());
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertTrue(evaluate.getLongExtra(EvaluateActivity.KEY_TIMELONG, 0) > 0);
        // The dispatch server records the consult's end time after the hang-up.
        waitUntil(() -> consult.getEndTime() > 0);

        EvaluateActivity evaluation = Robolectric.buildActivity(EvaluateActivity.class, evaluate).setup().get();
        assertEquals("王建国", text(evaluation, R.id.txtPharmName));
        show("evaluate", evaluation);
        shown(evaluation.findViewById(R.id.txtPharmName));
        // The pharmacist's card reaches the evaluation screen as a serializable extra.
        assertEquals("王建国", ((DoctorCard) evaluate.getSerializableExtra(EvaluateActivity.KEY_PHARMACISTCARD)).getName());
    }

    @Test
    public void noPharmacistOnlineIsSaid() throws Exception {
        // The dispatch server is set with no pharmacist online.
        servers().dispatch.setStaff(1, null);
        loginSeedUser();
        SimpleConsultActivity list = startApp(SimpleConsultActivity.class).get();
        list.findViewById(R.id.btnFastConsult).performClick();
        Intent serviceIntent = nextStartedService();
        final ConsultService service = Robolectric.buildService(ConsultService.class, serviceIntent).create()
                .startCommand(0, 1).get();
        // The service sets its message to 没有在线药剂师, no pharmacist online, and its status stays 0.
        waitUntil(() -> "没有在线药剂师".equals(service.getMessage()));
        assertEquals(0, service.getStatus());
        // onDestroy is called by hand, as no controller destroys this service.
        service.onDestroy();
    }

    /**
     * Reads a TextView's text as a String; the view must exist and be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
