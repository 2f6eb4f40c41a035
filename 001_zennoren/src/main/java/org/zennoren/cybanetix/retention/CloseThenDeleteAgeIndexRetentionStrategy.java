package org.zennoren.cybanetix.retention;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;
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

/**
 * Closes indices whose range ends more than maxAgeOfOpenIndices days ago and deletes those past
 * maxAgeOfIndices days. Empty indices are deleted only when deleteEmpty is set. Only indices
 * numbered below the active write index are candidates.
 */
public class CloseThenDeleteAgeIndexRetentionStrategy implements RetentionStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(CloseThenDeleteAgeIndexRetentionStrategy.class);
    private final Indices indices;
    private final NodeId nodeId;
    private final AuditEventSender auditEventSender;
    private ActivityWriter activityWriter;
    protected final IndexRangeService indexRangeService;

    @Inject
    public CloseThenDeleteAgeIndexRetentionStrategy(Indices indices, ActivityWriter activityWriter, NodeId nodeId, AuditEventSender auditEventSender, IndexRangeService indexRangeService) {
        this.indices = Objects.requireNonNull(indices);
        this.activityWriter = Objects.requireNonNull(activityWriter);
        this.nodeId = nodeId;
        this.auditEventSender = auditEventSender;
        this.indexRangeService = indexRangeService;
    }

    @Override
    public void retain(IndexSet indexSet) {

        // get all index ranges.
        Set<IndexRange> indexRanges = indexRangeService.findAll();

        //get current index, since we don't want to delete messages that are in the index being written to.
        String current = indexSet.getActiveWriteIndex();
        IndexSetConfig indexSetConfig = indexSet.getConfig();

        // make sure we have cfg, or fail, the retention check.
        RetentionStrategyConfig strategyConfig = indexSetConfig.retentionStrategy();
        // A mismatched config aborts the run before any index is changed.
        if (!(strategyConfig instanceof CloseThenDeleteAgeIndexRetentionConfig)) {
            throw new IllegalStateException("Invalid retention strategy config <" + strategyConfig.getClass().getCanonicalName() + "> for index set <" + indexSetConfig.id() + ">");
        }
        CloseThenDeleteAgeIndexRetentionConfig config = (CloseThenDeleteAgeIndexRetentionConfig) strategyConfig;

        // With maxAgeOfOpenIndices 7 and maxAgeOfIndices 30, indices ending 7 to 30 days ago are
        // closed and older ones deleted. The delete check runs first, so an index past both limits
        // is deleted, not closed.
        DateTime closeDate = new DateTime().minusDays(config.maxAgeOfOpenIndices());
        DateTime deleteDate = new DateTime().minusDays(config.maxAgeOfIndices());
        List<String> toDelete = new ArrayList<>();
        List<String> toClose = new ArrayList<>();

        // An active index without a number yields 0. In that case no index qualifies, because no
        // non-negative number is below 0.
        Integer currentIndexNumber = indexSet.extractIndexNumber(current).orElse(0);

        for (IndexRange indexRange : indexRanges) {
            // Make sure index range belongs to this indexSet
            Integer thisIndexNumber = indexSet.extractIndexNumber(indexRange.indexName()).orElse(0);
            // findAll covers every index set, so ranges are limited by prefix and to numbers
            // strictly below the active index. With logs_12 active, logs_11 qualifies and logs_12
            // does not.
            if (indexRange.indexName().startsWith(indexSet.getIndexPrefix()) && !indexRange.indexName().equals(current) && thisIndexNumber < currentIndexNumber) {

                // 0 or null means it is empty.
                if (indexRange.count() == null || indexRange.count() == 0 ) {
                    if (config.deleteEmpty()  ) {
                        // closed index: reopen it to count its messages, then close it again.
                        if (indices.isClosed(indexRange.indexName())) {
                            // A closed index is reopened to count it, its range is recalculated
                            // and saved, and it is closed again whatever the count.
                            indices.reopenIndex(indexRange.indexName());
                            // update index ranges.
                            indexRangeService.save(indexRangeService.calculateRange(indexRange.indexName()));

                            if (indices.numberOfMessages(indexRange.indexName()) == 0) {
                                toDelete.add(indexRange.indexName());
                            }
                            indices.close(indexRange.indexName());

                        }
                        //check if index has 0 docs.
                        else {
                            if (indices.numberOfMessages(indexRange.indexName()) == 0) {
                                toDelete.add(indexRange.indexName());
                            }

                        }
                    }
                }

                else {
                    // Ranges without an end, or ending at or before epoch 0, are neither closed
                    // nor deleted.
                    if (indexRange.end() != null && indexRange.end().getMillis() > 0 ) {
                        if (indexRange.end().isBefore(deleteDate)) {

                            toDelete.add(indexRange.indexName());

                        }
                        else {
                            if (indexRange.end().isBefore(closeDate)) {

                                toClose.add(indexRange.indexName());

                            }

                        }
                    }

                }
            }

        }

        String c = this.getClass().getCanonicalName();
        // re-read the active write index before deleting or closing anything.
        current = indexSet.getActiveWriteIndex();
        // A rotation during the scan may have made a newer index active, so delete candidates are
        // checked again against this number.
        currentIndexNumber = indexSet.extractIndexNumber(current).orElse(0);

        for (String index : toDelete) {
            Integer thisIndexNumber = indexSet.extractIndexNumber(index).orElse(0);
            // Indices flagged as reopened are kept both here and in the close loop.
            if (!indices.isReopened(index) && !index.equals(current) && thisIndexNumber < currentIndexNumber) {
                String msg = c + ": Deleting index <" + index + ">";
                LOG.info(msg);
                activityWriter.write(new Activity(msg, IndexRetentionThread.class));
                indices.delete(index);
                // The audit event is sent only after delete returns. An exception from delete ends
                // the run and leaves later indices untouched.
                auditEventSender.success(AuditActor.system(nodeId), "server:es_index_retention:delete", ImmutableMap.of(
                        "index_name", index,
                        "retention_strategy", this.getClass().getCanonicalName()
                ));
            }
        }

        for (String index : toClose) {

            if (indices.isClosed(index) || indices.isReopened(index) ) {
                //  already closed..skip
                continue;
            }
            String msg = c + ": Closing index <" + index + ">";
            LOG.info(msg);
            activityWriter.write(new Activity(msg, IndexRetentionThread.class));
            // calculate the range...incase we need to reference this later.
            indexRangeService.save(indexRangeService.calculateRange(index));
            // The range is saved before closing because a closed index cannot be searched to
            // compute it.
            indices.close(index);
            auditEventSender.success(AuditActor.system(nodeId), "server:es_index_retention:close", ImmutableMap.of(
                    "index_name", index,
                    "retention_strategy", this.getClass().getCanonicalName()
            ));

        }
    }



    @Override
    public Class<? extends RetentionStrategyConfig> configurationClass() {
        return CloseThenDeleteAgeIndexRetentionConfig.class;
    }

    @Override
    public RetentionStrategyConfig defaultConfiguration() {
        return CloseThenDeleteAgeIndexRetentionConfig.createDefault();
    }

}
