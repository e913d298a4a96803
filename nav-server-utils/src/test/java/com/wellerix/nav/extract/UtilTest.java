/*
 * Checks the extraction helpers: splitting a run id into source and iteration, the service
 * identity, thread renaming, and choosing the CdhContext either from the class named in NavOptions
 * or as the current one.
 */
package com.wellerix.nav.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.wellerix.api.model.ApiClusterRef;
import com.wellerix.api.model.ApiService;
import com.wellerix.cmf.cdhclient.CdhContext;
import com.wellerix.nav.server.NavOptions;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;

public class UtilTest {

  public static class TestCdhContext extends CdhContext {
    /**
     * Util.getCdhContext is expected to build the configured class with the NavOptions passed in;
     * this field keeps it so the test can check that it is the same object.
     */
    final NavOptions options;

    public TestCdhContext(NavOptions options) {
      this.options = options;
    }
  }

  @Test
  public void runIdsServiceIdentityAndThreadNames() {
    assertEquals(Long.valueOf(12), Util.getSourceIdFromExtractorRunId("12##3"));
    assertEquals(Long.valueOf(3), Util.getExtractorRunIteration("12##3"));
    ApiService hdfs = new ApiService("hdfs1", new ApiClusterRef("cluster1"));
    assertEquals("cluster1::hdfs1", Util.getServiceIdentity(hdfs));

    Thread thread = Thread.currentThread();
    String oldName = thread.getName();
    try {
      // The old identity after the executor name is expected to be replaced, not kept.
      thread.setName(String.format(Util.EXTRACTOR_EXECUTOR_THREAD_NAME_FORMAT, 7)
          + " cluster0::old");
      Util.updateExtractionThreadName(hdfs, "audit");
      assertEquals("[ExtractorServiceExecutor-7] cluster1::hdfs1 - audit",
          thread.getName());
      thread.setName("worker");
      // A name without the executor prefix is left unchanged.
      Util.updateExtractionThreadName("cluster1::hdfs1");
      assertEquals("worker", thread.getName());
    } finally {
      // The JUnit thread is shared, so its name is put back.
      thread.setName(oldName);
    }
  }

  @Test
  public void cdhContextFromTestClassOrCurrent() {
    BaseConfiguration conf = new BaseConfiguration();
    NavOptions options = new NavOptions(conf);
    // With the property unset, the current context itself is returned.
    assertSame(CdhContext.getCurrentContext(), Util.getCdhContext(options));

    conf.setProperty("nav.test.cdh_context.class",
        TestCdhContext.class.getName());
    assertSame(options, ((TestCdhContext) Util.getCdhContext(options)).options);
  }
}
