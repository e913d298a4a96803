/*
 * Counts how many events HBaseAuditPipeline hands to its stages for each kind of HBase request, by
 * plugging in a stage that only counts. The expected totals show one event per call when there is
 * no family map, one per family when a family has no qualifiers or cells, and one per qualifier or
 * cell otherwise. The running total is asserted after every call, so each event must reach the
 * stage before its call returns.
 */
package com.wellerix.navigator.audit.hbase;

import com.wellerix.navigator.audit.AuditEventBaseTest;
import com.wellerix.navigator.audit.AuditEventPipeline;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.UnsignedBytes;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HBaseAuditPipelineTest extends AuditEventBaseTest {

  /**
   * Minimal Cell that holds just a qualifier array, for the mutation and increment cases.
   */
  private static class HBaseAuditPipelineTestCell implements Cell {
    private final byte[] qualifier;

    public HBaseAuditPipelineTestCell(byte[] qualifier) {
      this.qualifier = qualifier;
    }

    public byte[] getQualifier() {
      return qualifier;
    }
  }

  @Test
  public void testHBaseAudits() throws IOException, InterruptedException {
    int expected = 0;

    CountingStage stage = new CountingStage();
    // The stage array holds only the counter, so every event the pipeline passes on is counted in
    // stage.eventCount.
    HBaseAuditPipeline pipeline = new HBaseAuditPipeline(confFile,
                                                         "foo",
                                                         new HBaseCompatibilityUtil(),
                                                         new HBaseShutdownHook(
                                                             new HBaseCompatibilityUtil()),
                                                         new com.wellerix.navigator.audit.AuditEventPipeline.
                                                             PipelineStageProcessor[]{stage});

    // Each of these four calls has a null family map and adds exactly one event.
    pipeline.processSingleEvent(HBaseOperations.CREATE_TABLE, null, null, null);
    expected = 1;
    assertEquals(expected, stage.eventCount);

    pipeline.processSingleEvent(HBaseOperations.CREATE_TABLE, null, null);
    expected++;
    assertEquals(expected, stage.eventCount);

    pipeline.processEvent(HBaseOperations.CREATE_TABLE, null, null);
    expected++;
    assertEquals(expected, stage.eventCount);

    pipeline.processMutationEvent(HBaseOperations.CREATE_TABLE, null, null);
    expected++;
    assertEquals(expected, stage.eventCount);

    // byte[] keys in a HashMap compare by identity, so each getBytes call makes its own entry; two
    // families with null qualifier sets give two events.
    Map<byte[], NavigableSet<byte[]>> fmap = Maps.newHashMap();
    fmap.put("foo".getBytes(), null);
    fmap.put("bar".getBytes(), null);
    pipeline.processEvent(HBaseOperations.CREATE_TABLE, null, fmap);
    expected += 2;
    assertEquals(expected, stage.eventCount);

    Map<byte[], List<Cell>> fmap2 = Maps.newHashMap();
    fmap2.put("foo".getBytes(), null);
    fmap2.put("bar".getBytes(), null);
    pipeline.processMutationEvent(HBaseOperations.CREATE_TABLE, null, fmap2);
    expected += 2;
    assertEquals(expected, stage.eventCount);

    Map<byte[], List<Cell>> fmap3 = Maps.newHashMap();
    fmap3.put("foo".getBytes(), null);
    fmap3.put("bar".getBytes(), null);
    pipeline.processIncrementEvent(HBaseOperations.CREATE_TABLE, null, fmap3);
    expected += 2;
    assertEquals(expected, stage.eventCount);

    // byte[] is not Comparable, so the TreeSet needs this comparator; in unsigned order "bar",
    // "foo" and {0xFF, 0x00} are three distinct entries, giving three events.
    NavigableSet<byte[]> qualifiers = new TreeSet<byte[]>(
        new ByteArrayComparator());
    qualifiers.add("foo".getBytes());
    qualifiers.add("bar".getBytes());
    qualifiers.add(new byte[] { -0x1, 0x0 });
    // fmap is reused, so it is cleared first to leave "foo" as the only family.
    fmap.clear();
    fmap.put("foo".getBytes(), qualifiers);
    pipeline.processEvent(HBaseOperations.CREATE_TABLE, null, fmap);
    expected += 3;
    assertEquals(expected, stage.eventCount);

    // One family with two cells gives one event per cell, both for mutations here and for
    // increments below.
    List<Cell> kvs = Lists.newArrayList();
    kvs.add(new HBaseAuditPipelineTestCell("qual1".getBytes()));
    kvs.add(new HBaseAuditPipelineTestCell("qual2".getBytes()));
    fmap2.clear();
    fmap2.put("foo".getBytes(), kvs);
    pipeline.processMutationEvent(HBaseOperations.CREATE_TABLE, null, fmap2);
    expected += 2;
    assertEquals(expected, stage.eventCount);

    fmap3.clear();
    List<Cell> incmap = Lists.newLinkedList();
    incmap.add(new HBaseAuditPipelineTestCell("foo".getBytes()));
    incmap.add(new HBaseAuditPipelineTestCell("bar".getBytes()));
    fmap3.put("baz".getBytes(), incmap);
    pipeline.processIncrementEvent(HBaseOperations.CREATE_TABLE, null, fmap3);
    expected += 2;
    assertEquals(expected, stage.eventCount);
  }

  /**
   * Counts each event and returns it unchanged; dropped events and config updates are ignored, so
   * eventCount covers only events passed to onEvent.
   */
  private static class CountingStage implements AuditEventPipeline.PipelineStageProcessor {
    int eventCount = 0;

    public Object onEvent(Object event) {
      eventCount++;
      return event;
    }

    public void onEventDropped() {
    }

    public void updateConfig(Properties props) {
    }
  }

  private static class ByteArrayComparator implements Comparator<byte[]> {
    @Override
    public int compare(byte[] o1, byte[] o2) {
      // Compares bytes as unsigned, so -0x1 sorts as 0xFF, after every ASCII byte.
      return UnsignedBytes.lexicographicalComparator().compare(o1, o2);
    }
  }

}
