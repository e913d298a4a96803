/*
 * Drives AuditEventPipeline with one mock stage and a mock shutdown hook. It checks event
 * counting, dropped-event counters, handling of stage exceptions, reloading of the watched config
 * file, and the fail policy that triggers shutdown. JUnit runs the base class setup first, so the
 * config file exists before the pipeline is built on it. The config tests write the file,
 * interrupt the pipeline's checker thread to wake it, then poll configLastModified until it
 * changes before asserting what the stage received.
 */
package com.wellerix.navigator.audit;

import java.io.IOException;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AuditEventPipelineTest extends AuditEventBaseTest {
  private MockPipelineStageProc pipelineStageProcessor;
  private MockShutdownHook shutdownHook;
  protected AuditEventPipeline pipeline;

  @Before
  public void setupPipeline() throws IOException {
    pipelineStageProcessor = new MockPipelineStageProc();
    shutdownHook = new MockShutdownHook();
    pipeline = new AuditEventPipeline(confFile,
      new AuditEventPipeline.PipelineStageProcessor[] { pipelineStageProcessor }, shutdownHook);
  }

  @Test
  public void testPipeline() throws InterruptedException, IOException {
    Object event = new Object();
    pipeline.feedEvent(event);
    pipeline.feedEvent(event);
    // The assertion comes right after feeding, so the test expects each event to have reached the
    // stage by the time feedEvent returns.
    Assert.assertEquals(2L, pipelineStageProcessor.events);
  }

  @Test
  public void testPipelineWithFailedProcess() throws InterruptedException, IOException {
    Object event = new Object();
    pipelineStageProcessor.allowAll = true;
    pipelineStageProcessor.stageFail = true;
    pipeline.feedEvent(event);
    pipeline.feedEvent(event);
    // stageFail makes onEvent throw before events is incremented, so each feed counts one failure.
    Assert.assertEquals(2L, pipelineStageProcessor.failedPostProcess);
  }

  @Test
  public void testAuditCounters() throws InterruptedException, IOException {
    Object event = new Object();
    AuditCounters.getInstance().reset();
    pipeline.feedEvent(event);
    pipeline.feedEvent(event);
    pipeline.feedEvent(event);
    pipeline.feedEvent(event);
    // The mock keeps odd-numbered events and returns null for even ones: events 1 and 3 pass, and
    // 2 and 4 are dropped. Each drop calls onEventDropped, giving 2.
    Assert.assertEquals(2L, AuditCounters.getInstance().getAuditFilters());
    Assert.assertTrue(AuditCounters.getInstance().getAuditEvents() > 0L);
  }

  @Test
  public void testConfigReload() throws InterruptedException, IOException {
    long configLastModified = pipeline.configLastModified;
    writeConf("conf", "1");
    pipeline.configFileUpdateChecker.interrupt();
    waitForConfigUpdate(configLastModified);
    Assert.assertEquals("1", pipelineStageProcessor.conf);

    configLastModified = pipeline.configLastModified;
    writeConf("conf", "2");
    pipeline.configFileUpdateChecker.interrupt();
    waitForConfigUpdate(configLastModified);
    Assert.assertEquals("2", pipelineStageProcessor.conf);
  }

  @Test
  public void testConfigReloadAfterBadConfig() throws InterruptedException, IOException {
    // A masking regex that does not compile fails that reload; the next change is still read.
    writeConf("navigator.pii.masking.regex", "(");
    pipeline.configFileUpdateChecker.interrupt();
    // Polls the exposed properties for up to about 5000 one-millisecond sleeps until the bad value
    // shows, which means the file was read.
    for (int i = 0; i < 5000 && !"(".equals(
        pipeline.getConfigProperties().getProperty("navigator.pii.masking.regex")); i++) {
      Thread.sleep(1L);
    }
    long configLastModified = pipeline.configLastModified;
    // writeConf appends, so the earlier entry stays in the file, but the later regex overrides it
    // when the properties are loaded.
    writeConf("navigator.pii.masking.regex", "[0-9]+", "conf", "3");
    pipeline.configFileUpdateChecker.interrupt();
    waitForConfigUpdate(configLastModified);
    Assert.assertEquals("3", pipelineStageProcessor.conf);
  }

  @Test
  public void testQueuePolicy() throws IOException, InterruptedException {
    pipelineStageProcessor.allowAll = true;
    pipelineStageProcessor.stageFail = true;

    // Stage failure with default policy; should not trigger shutdown.
    Object event = new Object();
    for (int i = 0; i < 3; i++) {
      pipeline.feedEvent(event);
    }
    // Every onEvent throws before counting, so events stays zero.
    Assert.assertEquals(0L, pipelineStageProcessor.events);

    // Update queue policy.
    long configLastModified = pipeline.configLastModified;
    writeConf(ClientProperties.EVENT_FAIL_POLICY.getName(), EventFailPolicy.SHUTDOWN.name());
    pipeline.configFileUpdateChecker.interrupt();
    waitForConfigUpdate(configLastModified);
    Assert.assertEquals(0L, shutdownHook.shutdownCount);

    // Refill the queue. We should see a shutdown being trigger.
    for (int i = 0; i < 3; i++) {
      pipeline.feedEvent(event);
    }
    Assert.assertEquals(1L, shutdownHook.shutdownCount);

    pipeline.feedEvent(event);
    // A further feed must not raise the count, so the shutdown is expected only once.
    Assert.assertEquals(1L, shutdownHook.shutdownCount);
  }

  private void waitForConfigUpdate(long configLastModified)
      throws InterruptedException {
    // Each pass sleeps one millisecond, so this caps the wait near 60 000 sleeps. On timeout it
    // returns quietly and the caller's assertion fails.
    long maxWaitMills = 60 * 1000;  // Max time we're willing to wait
    do {
      Thread.sleep(1L);
      if (configLastModified != pipeline.configLastModified) return;
    } while (maxWaitMills-- > 0);
  }

  private static class MockPipelineStageProc
      implements AuditEventPipeline.PipelineStageProcessor {
    boolean allowAll = false;
    int events;
    /**
     * Volatile because these are written by the pipeline's threads and read by the test thread.
     */
    volatile String conf;
    volatile int failedPostProcess;
    boolean stageFail = false;

    @Override
    public Object onEvent(Object event) {
      // throw a runtime exception to check if the pipeline
      // handles failures in onEvent.
      if (stageFail) {
        failedPostProcess++;
        throw new RuntimeException("Stage failure");
      }
      events++;
      return allowAll || events % 2 != 0 ? event : null;
    }

    @Override
    public void onEventDropped() {
      AuditCounters.getInstance().incrementAuditFilters();
    }

    @Override
    public void updateConfig(Properties props) {
      conf = props.getProperty("conf");
    }
  }

  private static class MockShutdownHook implements AuditEventPipeline.ShutdownHook {
    int shutdownCount;

    @Override
    public void shutdown(String roleType) {
      shutdownCount++;
    }
  }
}
