/*
 * Immutable progress snapshot compared by value. totalBytes is a boxed Long and may be null;
 * equals accepts null and hashCode treats it as 0.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/** 下载进度：已接收字节数、总字节数（可能未知）以及是否处于校验阶段。 */
public final class DownloadProgress {

    public final long receivedBytes;
    public final Long totalBytes;
    public final boolean verifying;

    public DownloadProgress(long receivedBytes, Long totalBytes, boolean verifying) {
        this.receivedBytes = receivedBytes;
        this.totalBytes = totalBytes;
        this.verifying = verifying;
    }

    @Override
    public final boolean equals(Object o) {
        // Identical references fall through to the final true. Otherwise all three fields must
        // match.
        if (this != o) {
            if (o instanceof DownloadProgress) {
                DownloadProgress other = (DownloadProgress) o;
                if (this.receivedBytes == other.receivedBytes && Intrinsics.areEqual(this.totalBytes, other.totalBytes) && this.verifying == other.verifying) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int receivedHash = Long.hashCode(this.receivedBytes) * 31;
        Long total = this.totalBytes;
        // Example: received 10, total null and verifying false give (10*31 + 0)*31 + 1237 = 10847.
        return Boolean.hashCode(this.verifying) + ((receivedHash + (total == null ? 0 : total.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "DownloadProgress(receivedBytes=" + this.receivedBytes + ", totalBytes=" + this.totalBytes + ", verifying=" + this.verifying + ")";
    }

}
