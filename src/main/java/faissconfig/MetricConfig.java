package faissconfig;

import com.example.android.faiss.MetricType;

/**
 * Metric of the vector indexes. Inner product: a larger score is a closer match, which is how the
 * search results are read.
 */
public class MetricConfig {
    public static final MetricType DEFAULT_METRIC = MetricType.METRIC_INNER_PRODUCT;
}
