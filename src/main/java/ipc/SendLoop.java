/*
 * Drains a MessengerIpcClient's request queue on a loop. It continues only while the client's
 * state is 2, and it unbinds through unbindIfIdle and exits once the queue is empty.
 */
package ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class SendLoop implements Runnable {
    public final MessengerIpcClient client;

    public SendLoop(MessengerIpcClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        MessengerIpcClient client = this.client;
        while (true) {
            IpcRequest request;
            // State, queue and pending are read and changed under the client's monitor.
            synchronized (client) {
                if (client.state != 2) return;

                if (client.queue.isEmpty()) {
                    client.unbindIfIdle();
                    return;
                }
                request = client.queue.poll();
                // Each request is recorded in pending and given a 30-second RequestTimeout before
                // its message goes out.
                client.pending.put(request.requestId, request);
                IpcHelper.getExecutor(client.helper).schedule(new RequestTimeout(client, request),
                    30, TimeUnit.SECONDS);
            }

            // Level 3 is Log.DEBUG. The builder's extra 8 characters fit "Sending ".
            if (Log.isLoggable("MessengerIpcClient", 3)) {
                String s = String.valueOf(request);
                StringBuilder b = new StringBuilder(s.length() + 8);
                b.append("Sending ");
                b.append(s);
                Log.d("MessengerIpcClient", b.toString());
            }
            Context context = IpcHelper.getContext(client.helper);
            Messenger messenger = client.messenger;
            Message obtainedMessage = Message.obtain();
            obtainedMessage.what = request.what;
            obtainedMessage.arg1 = request.requestId;
            // Replies come back through the client's own messenger.
            obtainedMessage.replyTo = messenger;
            Bundle l = new Bundle();
            l.putBoolean("oneWay", request.isOneWay());
            l.putString("pkg", context.getPackageName());
            l.putBundle("data", request.data);
            obtainedMessage.setData(l);
            // The send runs outside the lock. After a failure the loop re-checks state at the top
            // before sending anything else.
            try {
                client.sender.send(obtainedMessage);
            } catch (RemoteException e) {
                client.fail(2, e.getMessage());
            }
        }
    }
}
