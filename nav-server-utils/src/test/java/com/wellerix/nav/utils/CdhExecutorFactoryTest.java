/*
 * Builds a Spring context that component-scans CdhExecutorFactory's package and supplies a
 * NavOptions bean, then checks the library path of the executor created for each CDH version. Each
 * call also checks that the factory copies the temp dir into the given configuration as the keytab
 * location. A CDH 4 version must be rejected.
 */
package com.wellerix.nav.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wellerix.nav.server.NavOptions;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

public class CdhExecutorFactoryTest {

  @Configuration
  @ComponentScan(basePackageClasses = CdhExecutorFactory.class)
  static class ServerConfig {
    /**
     * Only the CDH 6 library path and the temp dir are set here; the CDH 5 and CDH 7 paths
     * expected below come from the factory itself.
     */
    @Bean
    NavOptions navOptions() {
      BaseConfiguration conf = new BaseConfiguration();
      conf.setProperty("nav.cdh6.lib.path", "/opt/cdh6/lib");
      conf.setProperty("nav.temp.dir", "/var/tmp/nav");
      return new NavOptions(conf);
    }
  }

  private static String libPath(CdhExecutorFactory factory, String version) {
    // A fresh configuration for each call, so the keytab-dir check sees only what this
    // createExecutor call wrote.
    BaseConfiguration conf = new BaseConfiguration();
    String path = factory.createExecutor(version, conf, "nav@EXAMPLE.COM",
        new byte[0], 2).getLibPath();
    assertEquals("/var/tmp/nav",
        conf.getString("cloudera.cdhclient.keytab.dir.location"));
    return path;
  }

  @Test
  public void eachCdhVersionGetsItsOwnLibraryPath() {
    AnnotationConfigApplicationContext ctx =
        new AnnotationConfigApplicationContext(ServerConfig.class);
    CdhExecutorFactory factory = ctx.getBean(CdhExecutorFactory.class);
    // Two different 5.x versions are expected to share one path, as far as these cases show.
    assertEquals("lib/cdh5", libPath(factory, "5.0.0"));
    assertEquals("lib/cdh5", libPath(factory, "5.16.2"));
    assertEquals("/opt/cdh6/lib", libPath(factory, "6.0.0"));
    assertEquals("lib/cdh7", libPath(factory, "7.1.7"));
    // The call must throw IllegalArgumentException; fail runs only if it returns.
    try {
      libPath(factory, "4.7.1");
      fail("CDH 4 accepted");
    } catch (IllegalArgumentException expected) {
    }
    ctx.close();
  }
}
