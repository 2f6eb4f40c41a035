/*
 * Applies age-based retention to one index set. Indexes of the set that are older than the active
 * write index are closed once their range end passes one age limit and deleted once it passes a
 * second one, and empty ones can be deleted too. retain reads all stored index ranges and sorts
 * candidates into delete and close lists. It then re-reads the write index before acting, runs
 * deletions before closings, and logs, records as an activity and audits each action.
 */
package org.zennoren.cybanetix.retention;

import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.indexer.IndexNotFoundException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.indices.events.IndicesDeletedEvent;
import org.graylog2.indexer.ranges.IndexRange;
import org.graylog2.indexer.ranges.IndexRangeService;
import org.graylog2.periodical.IndexRetentionThread;
import org.graylog2.plugin.indexer.retention.RetentionStrategy;
import org.graylog2.plugin.indexer.retention.RetentionStrategyConfig;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.system.activities.Activity;
import org.graylog2.shared.system.activities.ActivityWriter;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseThenDeleteAgeIndexRetentionStrategy implements RetentionStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(CloseThenDeleteAgeIndexRetentionStrategy.class);

    private final Indices indices;
    private final NodeId nodeId;
    private final AuditEventSender auditEventSender;
    private ActivityWriter activityWriter;

    protected final IndexRangeService indexRangeService;
    /**
     * Used only to post an IndicesDeletedEvent when a deletion finds the index already gone.
     */
    private EventBus eventBus;

    @Inject
    public CloseThenDeleteAgeIndexRetentionStrategy(Indices indices,
                                                    ActivityWriter activityWriter,
                                                    NodeId nodeId,
                                                    AuditEventSender auditEventSender,
                                                    IndexRangeService indexRangeService,
                                                    EventBus eventBus) {
        // Only indices and activityWriter are null-checked here; a null for any other collaborator
        // fails only when retain first uses it.
        this.indices = Objects.requireNonNull(indices);
        this.activityWriter = Objects.requireNonNull(activityWriter);
        this.nodeId = nodeId;
        this.auditEventSender = auditEventSender;
        this.indexRangeService = indexRangeService;
        this.eventBus = eventBus;
    }

    @Override
    public void retain(IndexSet indexSet) {
        // The prefix check in the loop below narrows these ranges to this index set.
        final Set<IndexRange> indexRanges = indexRangeService.findAll();

        String current = indexSet.getActiveWriteIndex();

        final IndexSetConfig indexSetConfig = indexSet.getConfig();
        final RetentionStrategyConfig strategyConfig = indexSetConfig.retentionStrategy();
        // Fails before any index is touched if the set is configured with another strategy's
        // config type.
        if (!(strategyConfig instanceof CloseThenDeleteAgeIndexRetentionConfig)) {
            throw new IllegalStateException("Invalid retention strategy config <" + strategyConfig.getClass()
                    .getCanonicalName() + "> for index set <" + indexSetConfig.id() + ">");
        }
        final CloseThenDeleteAgeIndexRetentionConfig config = (CloseThenDeleteAgeIndexRetentionConfig) strategyConfig;
        // Example: with maxAgeOfOpenIndices 7 and maxAgeOfIndices 30, a range that ended 10 days
        // ago is closed and one that ended 40 days ago is deleted. The delete test comes first, so
        // an index past both limits goes only to the delete list.
        final DateTime closeDate = new DateTime().minusDays(config.maxAgeOfOpenIndices());
        final DateTime deleteDate = new DateTime().minusDays(config.maxAgeOfIndices());
        final List<String> toDelete = new ArrayList<>();
        final List<String> toClose = new ArrayList<>();

        // A name with no extractable number maps to 0. If the write index has none, every other
        // index whose number is zero or more counts as not older and is skipped.
        Integer currentIndexNumber = indexSet.extractIndexNumber(current).orElse(0);
        for (final IndexRange i : indexRanges) {
            Integer thisIndexNumber = indexSet.extractIndexNumber(i.indexName()).orElse(0);
            if (!i.indexName().startsWith(indexSet.getIndexPrefix()) || i.indexName().equals(current) || thisIndexNumber >= currentIndexNumber) {
                // Do not touch foreign, current or newer indices.
                continue;
            }

            // An empty index's range has no end or ends at epoch 0. It never reaches the age checks
            // below, so it is neither closed nor deleted by age, even when deleteEmpty is off.
            if(i.end() == null || i.end().getMillis() == 0) {
                // delete empty old indices if configured.
                if(config.deleteEmpty()) {
                    // Counting messages needs the index open, so a closed one is reopened and its
                    // range recalculated and saved. It is then counted and closed again whether or
                    // not it was queued for deletion.
                    if(indices.isClosed(i.indexName())) {
                        indices.reopenIndex(i.indexName());
                        indexRangeService.save(indexRangeService.calculateRange(i.indexName()));
                        if(indices.numberOfMessages(i.indexName()) == 0) {
                            toDelete.add(i.indexName());
                        }
                        indices.close(i.indexName());
                    } else {
                        if(indices.numberOfMessages(i.indexName()) == 0) {
                            toDelete.add(i.indexName());
                        }
                    }
                }
            } else if (i.end() != null && i.end().getMillis() > 0 && i.end().isBefore(deleteDate)) {
                // do delete the index
                toDelete.add(i.indexName());
            } else if (i.end() != null && i.end().getMillis() > 0 && i.end().isBefore(closeDate)) {
                toClose.add(i.indexName());
            }
        }

        final String strategyName = this.getClass().getCanonicalName();

        // refresh values of the current write index and check for it again
        current = indexSet.getActiveWriteIndex();
        // The write index is read again because it may have changed during the scan. Each queued
        // index is re-checked against this fresh value before deletion.
        currentIndexNumber = indexSet.extractIndexNumber(current).orElse(0);

        for (final String indexName : toDelete) {
            Integer thisIndexNumber = indexSet.extractIndexNumber(indexName).orElse(0);
            // Reopened indexes are left alone here and in the close loop, even when they are past
            // the delete age.
            if (indices.isReopened(indexName) || indexName.equals(current) || thisIndexNumber >= currentIndexNumber) {
                // Don't delete reopened, current or newer indices
                continue;
            }
            final String msg = strategyName + ": Deleting index <" + indexName + ">";
            LOG.info(msg);
            activityWriter.write(new Activity(msg, IndexRetentionThread.class));

            try {
                indices.delete(indexName);
                auditEventSender.success(AuditActor.system(nodeId),
                        "server:es_index_retention:delete",
                        ImmutableMap.of(
                                "index_name", indexName,
                                "retention_strategy", this.getClass().getCanonicalName()
                        ));
            } catch (IndexNotFoundException e) {
                // An index that is already gone gets no audit success, but the deleted event is
                // still posted for it.
                eventBus.post(IndicesDeletedEvent.create(indexName));
            } catch (Exception e) {
                // Any other failure is only logged, and the loop continues with the next index.
                LOG.error("Could not delete index " + indexName, e);
            }
        }

        for(final String indexName : toClose) {
            // Closed indexes are skipped, so a run repeated over the same indexes does not close
            // or audit them twice.
            if(indices.isClosed(indexName) || indices.isReopened(indexName) ) {
                continue;
            }
            String msg = strategyName + ": Closing index <" + indexName + ">";
            LOG.info(msg);
            activityWriter.write(new Activity(msg, IndexRetentionThread.class));

            // The range is stored while the index is still open, because calculating it reads the
            // index, which cannot be searched once closed.
            indexRangeService.save(indexRangeService.calculateRange(indexName));
            indices.close(indexName);
            // Unlike deletion, closing has no catch, so an exception here ends retain and leaves
            // the rest of the close list untouched.
            auditEventSender.success(AuditActor.system(nodeId),
                    "server:es_index_retention:close",
                    ImmutableMap.of(
                            "index_name", indexName,
                            "retention_strategy", this.getClass().getCanonicalName()
                    ));

        }
    }

    @Override
    public Class<? extends RetentionStrategyConfig> configurationClass() {
        // retain casts the index set's config to this same type and throws for any other.
        return CloseThenDeleteAgeIndexRetentionConfig.class;
    }

    @Override
    public RetentionStrategyConfig defaultConfiguration() {
        // The default ages and the deleteEmpty flag come from createDefault, which decides what a
        // new index set starts with.
        return CloseThenDeleteAgeIndexRetentionConfig.createDefault();
    }
}
