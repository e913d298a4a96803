/*
 * Wraps an SLF4J Logger so that a given message or format string reaches it at most once per
 * period, and counts the calls dropped in between. Each logging overload first passes its message
 * or format string through shouldLog(String), which looks up or creates per-string ThrottleData in
 * a bounded, insertion-ordered map. ThrottleData decides from the current time whether the period
 * has elapsed. When it has, the text is forwarded, prefixed with the number of calls dropped since
 * the last one forwarded. Level checks and getName go straight to the wrapped logger with no
 * throttling.
 */
package com.wellerix.cmf.cdhclient.util;

import org.joda.time.Duration;
import org.joda.time.Instant;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * A logger that throttles message logging by not logging the same message more often
 * than every <code>period</code>.
 *
 */
public class ThrottlingLogger implements Logger {

  // Max number of messages to remember for one instance, prevents the LinkedHashMap from becoming too large
  static final int MAX_MESSAGES = 1000;

  /**
   * Receives every message that passes the throttle and answers all level and name queries.
   */
  private Logger wrapped;

  /**
   * Keyed by the raw message or format string, before any argument substitution, so calls with the
   * same format but different arguments share one throttle entry; guarded by synchronizing on
   * this.
   */
  private final LinkedHashMap<String, ThrottleData> data;

  /**
   * Minimum time that must strictly pass after a forwarded message before the same string is
   * forwarded again.
   */
  private final Duration period;

  /**
   * Per-string throttle state; its own methods synchronize on the instance, so the map lock does
   * not need to be held while it is updated.
   */
  private static class ThrottleData {
    /**
     * Null until the first call, which makes that first call pass regardless of the period.
     */
    private Instant lastLogged;
    /**
     * Calls dropped since lastLogged; becomes the "(N skipped)" number when the next call passes.
     */
    private int countSinceLastLogged;

    ThrottleData() {
      lastLogged = null;
      countSinceLastLogged = 0;
    }

    /**
     * Gets the number of times this message was skipped since the last time it was logged.
     * -1 means the message shouldn't be logged now.
     *
     * Resets <code>lastLogged</code> to now and sets <code>countSinceLastLogged</code> to
     * 0 if logging is allowed.
     *
     * @param now the time now
     * @param period minimum interval between logging of same message
     * @return -1 if the message shouldn't be logged, otherwise the number of times the
     * message was skipped since last time this method was called.
     */
    synchronized int shouldLog(Instant now, Duration period) {
      // isBefore is strict, so with a 10s period, a log at t=0, and calls at t=3 and t=10, both
      // calls are dropped (count 2); a call at t=11 passes and returns 2.
      if (lastLogged == null || lastLogged.plus(period).isBefore(now)) {
        // The count is captured before the reset so the caller can report how many calls were
        // dropped.
        int ret = countSinceLastLogged;
        lastLogged = now;
        countSinceLastLogged = 0;
        return ret;
      } else {
        // A dropped call only increments the counter and leaves lastLogged alone, so the period is
        // measured from the last forwarded call, not the last attempt.
        countSinceLastLogged++;
        return -1;
      }
    }
  }

  /**
   * Creates a ThrottlingLogger wrapping another logger.
   *
   * @param wrapped the wrapped logger
   * @param period the minimum interval between messages
   */
  public ThrottlingLogger(Logger wrapped, Duration period) {
    this.wrapped = wrapped;
    this.period = period;
    // Default LinkedHashMap keeps insertion order, and get does not reorder entries, so the first
    // key is always the earliest-inserted one still present.
    data = new LinkedHashMap<>();
  }

  /**
   * Gets 'now' time. This is a method so a unit test can override this.
   * @return 'now' time
   */
  @VisibleForTesting
  Instant getCurrentTime() {
    // Returns the system clock time; overriding this is the only way to control time, since both
    // shouldLog overloads read it only through here.
    return new Instant();
  }

  /**
   * Gets whether the message can be logged, and if so, rewrites the message
   * to indicate the number of times the message was skipped since the previous time
   * the message was logged.
   *
   * @param message the original message
   * @return the message or possibly a re-written message if it should be logged.
   * Returns null if the message shouldn't be logged.
   */
  String shouldLog(String message) {
    // Time is read before taking the map lock, so lock contention does not delay the timestamp
    // used for the decision.
    Instant now = getCurrentTime();
    ThrottleData td;
    // Lookup, eviction and insertion form one critical section so that two threads seeing a new
    // string cannot create two ThrottleData objects for it.
    synchronized (this) {
      td = data.get(message);
      if (td == null) {
        // An evicted string that reappears gets fresh state here, so it is forwarded immediately
        // and its earlier skip count is lost.
        td = new ThrottleData();
        // Be careful, this LinkedHashMap is unbounded so we need to prevent it from
        // growing too large
        if (data.size() >= MAX_MESSAGES) {
          // Evict the eldest (first added) message
          data.remove(Iterables.getFirst(data.keySet(), null));
        }
        // With the eviction above, the map stays at MAX_MESSAGES entries at most, since one entry
        // is removed before each insertion into a full map.
        data.put(message, td);
      }
    }
    // Called outside the map lock; only this message's ThrottleData is locked while the decision
    // is made.
    int count = td.shouldLog(now, period);
    // -1 maps to null, which every logging overload treats as "drop this call".
    if (count == -1) {
      return null;
    } else if (count == 0) {
      // Zero skips forwards the original string unchanged, with no prefix.
      return message;
    } else {
      // The message goes in as a %s argument, so any % characters in it are not read by
      // String.format; for format overloads the prefix becomes part of the format passed on.
      return String.format("(%d skipped) %s", count, message);
    }
  }

  @Override
  public String getName() {
    // Reports the wrapped logger's name, so output appears under the original logger.
    return wrapped.getName();
  }

  /*
   * The rest of these method just redirect to the wrapped logger, but they use
   * shouldLog to filter the input messages.
   */

  @Override
  public boolean isInfoEnabled() {
    // Level checks are not throttled and do not touch the throttle state.
    return wrapped.isInfoEnabled();
  }

  @Override
  public boolean isInfoEnabled(Marker marker) {
    return wrapped.isInfoEnabled(marker);
  }

  @Override
  public void info(String msg) {
    // Throttling runs before the wrapped logger's level check, so a call at a disabled level still
    // updates the count and lastLogged for its string.
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // The rewritten text replaces msg, which is how the skip prefix reaches the output.
    wrapped.info(msg);
  }

  @Override
  public void info(String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    // Substituting arg is left to the wrapped logger, after throttling, so the argument value
    // never affects whether the call passes.
    wrapped.info(format, arg);
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.info(format, arg1, arg2);
  }

  @Override
  public void info(String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    // The array is passed through whole, in the same way as the one- and two-argument forms.
    wrapped.info(format, argArray);
  }

  @Override
  public void info(String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // The throwable is forwarded only when the message passes, so a repeated exception is dropped
    // together with its text.
    wrapped.info(msg, t);
  }

  public void info(Marker marker, String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // The marker is passed through untouched and plays no part in the throttle key.
    wrapped.info(marker, msg);
  }

  @Override
  public void info(Marker marker, String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.info(marker, format, arg);
  }

  @Override
  public void info(Marker marker, String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.info(marker, format, arg1, arg2);
  }

  @Override
  public void info(Marker marker, String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.info(marker, format, argArray);
  }

  @Override
  public void info(Marker marker, String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.info(marker, msg, t);
  }

  @Override
  public boolean isTraceEnabled() {
    return wrapped.isTraceEnabled();
  }

  @Override
  public boolean isTraceEnabled(Marker marker) {
    return wrapped.isTraceEnabled(marker);
  }

  @Override
  public void trace(String msg) {
    // Trace calls share the same map as every other level, so the same string logged at trace and
    // at error counts against one throttle entry.
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.trace(msg);
  }

  @Override
  public void trace(String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.trace(format, arg);
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.trace(format, arg1, arg2);
  }

  @Override
  public void trace(String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.trace(format, argArray);
  }

  @Override
  public void trace(String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.trace(msg, t);
  }

  public void trace(Marker marker, String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.trace(marker, msg);
  }

  @Override
  public void trace(Marker marker, String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    // The prefix is added to the format, not to the substituted result.
    wrapped.trace(marker, format, arg);
  }

  @Override
  public void trace(Marker marker, String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.trace(marker, format, arg1, arg2);
  }

  @Override
  public void trace(Marker marker, String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.trace(marker, format, argArray);
  }

  @Override
  public void trace(Marker marker, String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.trace(marker, msg, t);
  }

  public boolean isErrorEnabled() {
    // Delegated without throttling, like the other is*Enabled checks.
    return wrapped.isErrorEnabled();
  }

  public boolean isErrorEnabled(Marker marker) {
    return wrapped.isErrorEnabled(marker);
  }

  @Override
  public void error(String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // Error messages get no exemption from throttling.
    wrapped.error(msg);
  }

  @Override
  public void error(String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.error(format, arg);
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.error(format, arg1, arg2);
  }

  @Override
  public void error(String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.error(format, argArray);
  }

  @Override
  public void error(String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // A suppressed error drops its Throwable as well, so only the first stack trace in each period
    // reaches the output.
    wrapped.error(msg, t);
  }

  public void error(Marker marker, String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.error(marker, msg);
  }

  @Override
  public void error(Marker marker, String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.error(marker, format, arg);
  }

  @Override
  public void error(Marker marker, String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    // The two arguments are substituted by the wrapped logger into the possibly prefixed format.
    wrapped.error(marker, format, arg1, arg2);
  }

  @Override
  public void error(Marker marker, String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.error(marker, format, argArray);
  }

  @Override
  public void error(Marker marker, String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.error(marker, msg, t);
  }

  @Override
  public boolean isWarnEnabled() {
    return wrapped.isWarnEnabled();
  }

  @Override
  public boolean isWarnEnabled(Marker marker) {
    return wrapped.isWarnEnabled(marker);
  }

  @Override
  public void warn(String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // Warn forwarding follows the same drop-on-null pattern as the other levels.
    wrapped.warn(msg);
  }

  @Override
  public void warn(String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.warn(format, arg);
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.warn(format, arg1, arg2);
  }

  @Override
  public void warn(String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.warn(format, argArray);
  }

  @Override
  public void warn(String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.warn(msg, t);
  }

  public void warn(Marker marker, String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // Marker-only variant, throttled by msg alone.
    wrapped.warn(marker, msg);
  }

  @Override
  public void warn(Marker marker, String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.warn(marker, format, arg);
  }

  @Override
  public void warn(Marker marker, String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.warn(marker, format, arg1, arg2);
  }

  @Override
  public void warn(Marker marker, String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.warn(marker, format, argArray);
  }

  @Override
  public void warn(Marker marker, String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.warn(marker, msg, t);
  }

  @Override
  public boolean isDebugEnabled() {
    return wrapped.isDebugEnabled();
  }

  @Override
  public boolean isDebugEnabled(Marker marker) {
    return wrapped.isDebugEnabled(marker);
  }

  @Override
  public void debug(String msg) {
    // The skip count is reported only on the next call that passes, so drops after the last
    // forwarded call are never reported.
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.debug(msg);
  }

  @Override
  public void debug(String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.debug(format, arg);
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.debug(format, arg1, arg2);
  }

  @Override
  public void debug(String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.debug(format, argArray);
  }

  @Override
  public void debug(String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.debug(msg, t);
  }

  public void debug(Marker marker, String msg) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    wrapped.debug(marker, msg);
  }

  @Override
  public void debug(Marker marker, String format, Object arg) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.debug(marker, format, arg);
  }

  @Override
  public void debug(Marker marker, String format, Object arg1, Object arg2) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    wrapped.debug(marker, format, arg1, arg2);
  }

  @Override
  public void debug(Marker marker, String format, Object[] argArray) {
    format = shouldLog(format);
    if (format == null) {
      return;
    }
    // Same delegation as the other array forms; elements are not inspected here.
    wrapped.debug(marker, format, argArray);
  }

  @Override
  public void debug(Marker marker, String msg, Throwable t) {
    msg = shouldLog(msg);
    if (msg == null) {
      return;
    }
    // Last debug overload; like all the others it forwards the marker and throwable unchanged once
    // the message passes.
    wrapped.debug(marker, msg, t);
  }

}
