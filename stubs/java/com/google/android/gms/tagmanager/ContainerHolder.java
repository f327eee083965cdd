// Stand-in for Google Tag Manager's ContainerHolder: the loaded container and its load status.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final Container container;
    private final Status status;
    private ContainerAvailableListener listener;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** The listener would hear of newer containers; the stand-in loads none but the default one. */
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }
}
