// Stand-in for ExoPlayer's offline DownloadManager; the code only holds a reference to one.
package com.google.android.exoplayer2.offline;

public class DownloadManager {
}
