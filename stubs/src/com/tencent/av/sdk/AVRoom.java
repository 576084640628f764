// Stand-in for the Tencent AV SDK's AVRoom (not served): a room id and the peer's identifier, nothing is streamed.
package com.tencent.av.sdk;

public class AVRoom {

    /** What enterRoom is given. */
    public static class EnterParam {
        public int relationId;
        public String peerIdentifier;
        public long authBits;
        public boolean autoCreateRoom;
        public int audioCategory;
    }

    /** Answers of enterRoom / exitRoom, called on the main thread. */
    public interface Delegate {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete(int result);
    }

    private final int mRoomId;
    private final String mPeerIdentifier;

    AVRoom(int roomId, String peerIdentifier) {
        mRoomId = roomId;
        mPeerIdentifier = peerIdentifier;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public String getPeerIdentifier() {
        return mPeerIdentifier;
    }
}
