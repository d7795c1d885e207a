/*
 * Stand-in backend as one: starts the app server (HTTP), the dispatch server (TCP) and the media relay (UDP) on
 * loopback and joins them as the real backend is joined: the app server's getServerAddress lists the dispatch server
 * (type 1) and the relay (types 4 and 5); a consult that the dispatch server accepts becomes a consult record of the
 * app server with the accepting pharmacist or doctor from the seed data, its recommendation (5019) is made by the app
 * server from the store's prices, and its uploaded pictures and end are recorded there.
 * Tests: StandInServers.start(0) ... stop(). Command line: main([appPort]).
 */
package com.welvidex.stubs.server;

import java.io.IOException;

public class StandInServers {
    /** The drugs, with their counts, that the stand-in pharmacist or doctor recommends. */
    private static final long[] RECOMMENDED_DRUGS = {101, 105};
    private static final int[] RECOMMENDED_COUNTS = {1, 2};

    public final AppServer app;
    public final DispatchServer dispatch = new DispatchServer();
    public final MediaRelayServer relay = new MediaRelayServer();

    private StandInServers(AppServer app) {
        this.app = app;
    }

    public static StandInServers start(int appPort) throws IOException {
        final StandInServers s = new StandInServers(AppServer.start(appPort));
        s.dispatch.start(0);
        s.relay.start(0);
        s.app.setServerAddress(1, "127.0.0.1", s.dispatch.getPort());
        s.app.setServerAddress(4, "127.0.0.1", s.relay.getPort());
        s.app.setServerAddress(5, "127.0.0.1", s.relay.getPort());
        s.dispatch.setStaff(1, "ph001");
        s.dispatch.setStaff(2, "dr001");
        s.dispatch.setListener(new DispatchServer.Listener() {
            @Override
            public void onAccept(DispatchServer.Consult consult) {
                long busiId = Long.parseLong(consult.getConsultId());
                s.app.startConsult(consult.getAccount(), consult.getStaffAccount(), busiId);
                s.dispatch.setRecommendation(s.app.recommend(busiId, RECOMMENDED_DRUGS, RECOMMENDED_COUNTS));
            }

            @Override
            public void onRecommendation(DispatchServer.Consult consult) {
            }

            @Override
            public void onFinish(DispatchServer.Consult consult) {
                long busiId = Long.parseLong(consult.getConsultId());
                for (int i = 0; i < consult.getPictures().size(); i++) {
                    s.app.addConsultPicture(busiId, "/pic/consult_" + busiId + "_" + i + ".png");
                }
                s.app.finishConsult(busiId);
            }
        });
        return s;
    }

    public void stop() {
        relay.stop();
        dispatch.stop();
        app.stop();
    }

    public static void main(String[] args) throws Exception {
        StandInServers s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stand-in servers: app " + s.app.getBaseUrl() + ", dispatch 127.0.0.1:" + s.dispatch.getPort()
                + ", relay 127.0.0.1:" + s.relay.getPort());
        Thread.currentThread().join();
    }
}
