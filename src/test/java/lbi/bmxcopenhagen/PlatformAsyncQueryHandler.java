package lbi.bmxcopenhagen;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Host setting: with this empty shadow, AsyncQueryHandler runs as the platform's own code, so a
 * query's result arrives after onCreate has finished, as on a device.
 */
@Implements(AsyncQueryHandler.class)
public class PlatformAsyncQueryHandler {
}
