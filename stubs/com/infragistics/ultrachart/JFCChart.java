/*
 * Replacement of the commercial com.infragistics chart library, written for this project from
 * the calls its code makes. Not the library maker's code. The plotting is done by JFreeChart.
 */
package com.infragistics.ultrachart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarPainter;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.text.TextBlock;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import com.infragistics.ultrachart.core.colormodel.IColorModel;
import com.infragistics.ultrachart.data.IChartData;
import com.infragistics.ultrachart.resources.appearance.Appearance;
import com.infragistics.ultrachart.resources.appearance.ColorAppearance;
import com.infragistics.ultrachart.resources.appearance.ColumnChartAppearance;
import com.infragistics.ultrachart.resources.appearance.PieChartAppearance;
import com.infragistics.ultrachart.resources.appearance.ScatterChartAppearance;
import com.infragistics.ultrachart.resources.appearance.TitleAppearance;
import com.infragistics.ultrachart.resources.appearance.TooltipAppearance;
import com.infragistics.ultrachart.resources.appearance.Transform3DAppearance;

/**
 * A chart component: column (the default), 3-D column, pie, 3-D pie or scatter chart of its data,
 * coloured by its colour model, with a title above and below. The chart is built from the data
 * and the appearances each time it is painted, so a change of a TableModel source shows at once.
 */
public class JFCChart extends JPanel {

    /** Chart types of setChartType. */
    public static final int COLUMN = 0, PIE = 4, SCATTER = 6, COLUMN_3D = 9, PIE_3D = 13;

    private static final Color NO_OUTLINE = new Color(0, 0, 0, 0);
    private static final Pattern VALUE_TOKEN = Pattern.compile("<(DATA_VALUE|PERCENT_VALUE)(?::([^>]*))?>");

    private int chartType = COLUMN;
    private final Data data = new Data();
    private IColorModel colorModel;
    private ColorAppearance colorAppearance = new ColorAppearance(Color.blue, Color.red, Color.black, 0);
    private ColumnChartAppearance columnChart = new ColumnChartAppearance(0, 20, -1);
    private PieChartAppearance pieChart;
    private ScatterChartAppearance scatterChart =
            new ScatterChartAppearance(0, 1, 0, ScatterChartAppearance.toFlag(ScatterChartAppearance.ICON_SQUARE,
                    3, false, false, 0, 0, false, false), null);
    private TitleAppearance titleTop = new TitleAppearance("", "SansSerif", 12, 5, 5, 5, 5, Color.black, 0);
    private TitleAppearance titleBottom;
    private TooltipAppearance tooltips;
    private final Transform3DAppearance transform3D = new Transform3DAppearance();

    /** Entities of the chart at the component's size, for the tooltips; null: to be made again. */
    private ChartRenderingInfo entities;

    public JFCChart() {
        setPreferredSize(new Dimension(600, 400));
        setPieChart(new PieChartAppearance(Color.white, null, null, "<ITEM_LABEL>", null, 0, 0, 0));
        listen(transform3D);
    }

    /** COLUMN, COLUMN_3D, PIE, PIE_3D or SCATTER; any other value draws a column chart. */
    public void setChartType(int type) {
        // Any type other than the five constants is drawn as a column chart in this stub, unlike
        // the UltraChart library, which has further chart kinds such as line and area charts.
        chartType = type;
        repaint();
    }

    public IChartData getData() {
        return data;
    }

    /** Same as getData().setDataSource(source). */
    public void setDataSource(Object source) {
        data.setDataSource(source);
    }

    public void setColorModel(IColorModel model) {
        colorModel = model;
        repaint();
    }

    public ColorAppearance getColorAppearance() {
        return colorAppearance;
    }

    public void setColumnChart(ColumnChartAppearance appearance) {
        columnChart = appearance;
        repaint();
    }

    public void setPieChart(PieChartAppearance appearance) {
        pieChart = appearance;
        listen(appearance);
        repaint();
    }

    public PieChartAppearance getPieChart() {
        return pieChart;
    }

    public void setScatterChart(ScatterChartAppearance appearance) {
        scatterChart = appearance;
        repaint();
    }

    public void setTitleTop(TitleAppearance title) {
        titleTop = title;
        repaint();
    }

    public TitleAppearance getTitleTop() {
        return titleTop;
    }

    public void setTitleBottom(TitleAppearance title) {
        titleBottom = title;
        repaint();
    }

    public void setTooltips(TooltipAppearance appearance) {
        tooltips = appearance;
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public Transform3DAppearance getTransform3D() {
        return transform3D;
    }

    private void listen(Appearance appearance) {
        appearance.addChangeListener(e -> repaint());
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        entities = null;
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            createChart().draw(g2, new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
        } finally {
            g2.dispose();
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        if (tooltips == null) {
            return null;
        }
        if (entities == null) {
            // Draws the chart once more, into a clipped scratch image, to know where its items are.
            ChartRenderingInfo info = new ChartRenderingInfo();
            BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = scratch.createGraphics();
            createChart().draw(g2, new Rectangle2D.Double(0, 0, getWidth(), getHeight()), info);
            g2.dispose();
            entities = info;
        }
        EntityCollection ec = entities.getEntityCollection();
        ChartEntity entity = ec == null ? null : ec.getEntity(e.getX(), e.getY());
        String text = entity == null ? null : entity.getToolTipText();
        if (text == null || !text.contains("\n")) {
            return text;
        }
        return "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
    }

    /**
     * The JFreeChart drawing the current data with the current appearances.
     */
    private JFreeChart createChart() {
        if (colorModel != null) {
            colorModel.setData(data);
        }
        Plot plot;
        boolean legend = false;
        switch (chartType) {
            case PIE:
            case PIE_3D:
                plot = createPiePlot(chartType == PIE_3D);
                break;
            case SCATTER:
                plot = createScatterPlot();
                break;
            default:
                plot = createColumnPlot(chartType == COLUMN_3D);
                legend = data.getRowCount() > 1;
        }
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
        chart.setBackgroundPaint(getBackground());
        if (titleTop != null && titleTop.getText() != null && !titleTop.getText().isEmpty()) {
            chart.setTitle(createTitle(titleTop, RectangleEdge.TOP));
        }
        if (titleBottom != null && titleBottom.getText() != null && !titleBottom.getText().isEmpty()) {
            chart.addSubtitle(createTitle(titleBottom, RectangleEdge.BOTTOM));
        }
        return chart;
    }

    private static TextTitle createTitle(TitleAppearance t, RectangleEdge edge) {
        TextTitle title = new TextTitle(t.getText(), t.getFont());
        if (t.getColor() != null) {
            title.setPaint(t.getColor());
        }
        int[] m = t.getMargins();
        title.setMargin(new RectangleInsets(m[0], m[1], m[2], m[3]));
        title.setPosition(edge);
        return title;
    }

    private Plot createColumnPlot(boolean dim3) {
        DefaultCategoryDataset ds = new DefaultCategoryDataset();
        int rows = data.getRowCount(), cols = data.getColumnCount();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                ds.addValue(data.getNumber(r, c), new Key(r, data.getRowLabel(r)), new Key(c, data.getColumnLabel(c)));
            }
        }
        // Labels are drawn whole at the centre of their column: callers leave most of them blank
        // so that the written ones have room.
        CategoryAxis domain = new CategoryAxis(rows == 1 ? data.getRowLabel(0) : null) {
            @Override
            protected TextBlock createLabel(Comparable category, float width, RectangleEdge edge, Graphics2D g2) {
                return TextUtils.createTextBlock(category.toString(), getTickLabelFont(category),
                        getTickLabelPaint(category));
            }
        };
        domain.setLowerMargin(0.01);
        domain.setUpperMargin(0.01);
        domain.setCategoryMargin(columnChart.getColumnSpacing() / 100.0);
        BarRenderer renderer = new BarRenderer() {
            @Override
            public Paint getItemPaint(int row, int column) {
                return fillPaint(row, column, value(ds.getValue(row, column)), super.getItemPaint(row, column));
            }

            @Override
            public Paint getItemOutlinePaint(int row, int column) {
                return outlinePaint(row, column, value(ds.getValue(row, column)),
                        super.getItemOutlinePaint(row, column));
            }
        };
        renderer.setBarPainter(dim3 ? new Bar3DPainter() : new StandardBarPainter());
        renderer.setShadowVisible(false);
        renderer.setDrawBarOutline(true);
        renderer.setItemMargin(columnChart.getSeriesSpacing() / 100.0);
        renderer.setDefaultToolTipGenerator((dataset, row, column) ->
                tooltip(data.getColumnLabel(column), column, value(dataset.getValue(row, column)), 0));
        CategoryPlot plot = new CategoryPlot(ds, domain, new NumberAxis(), renderer);
        plot.setBackgroundPaint(Color.white);
        plot.setRangeGridlinePaint(Color.lightGray);
        return plot;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Plot createPiePlot(boolean dim3) {
        DefaultPieDataset<Key> ds = new DefaultPieDataset<>();
        int cols = data.getColumnCount();
        for (int c = 0; c < cols; c++) {
            Number v = data.getNumber(0, c);
            if (v != null) {
                ds.setValue(new Key(c, data.getColumnLabel(c)), v);
            }
        }
        double total = DatasetUtils.calculatePieDatasetTotal(ds);
        PiePlot plot;
        if (dim3) {
            PiePlot3D p3 = new PiePlot3D(ds);
            Integer rot = transform3D.getXRotation();
            if (rot != null) {
                // the side of the pie shows more the flatter it is seen
                p3.setDepthFactor(0.15 * Math.abs(Math.cos(Math.toRadians(rot))));
            }
            plot = p3;
        } else {
            plot = new PiePlot<>(ds);
        }
        for (Key k : ds.getKeys()) {
            double v = ds.getValue(k).doubleValue();
            // null: the pie's own colours
            plot.setSectionPaint(k, fillPaint(0, k.index, v, null));
            plot.setSectionOutlinePaint(k, outlinePaint(0, k.index, v, null));
        }
        plot.setShadowPaint(null);
        plot.setBackgroundPaint(null);
        plot.setOutlineVisible(false);
        String labelFormat = pieChart.getLabels().getFormatText();
        // labels drawn on the slices hold one line only
        String format = labelFormat != null && pieChart.isLabelsOnPie() ? labelFormat.replace('\n', ' ') : labelFormat;
        if (format == null) {
            plot.setLabelGenerator(null);
        } else {
            plot.setLabelGenerator(new PieSectionLabelGenerator() {
                public String generateSectionLabel(PieDataset dataset, Comparable key) {
                    Key k = (Key) key;
                    double v = dataset.getValue(key).doubleValue();
                    return format(format, k.label, k.index, v, total == 0 ? 0 : 100 * v / total);
                }

                public java.text.AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key) {
                    return null;
                }
            });
        }
        plot.setSimpleLabels(pieChart.isLabelsOnPie());
        if (pieChart.getLabelBackColor() != null) {
            plot.setLabelBackgroundPaint(pieChart.getLabelBackColor());
        }
        plot.setToolTipGenerator((dataset, key) -> {
            Key k = (Key) key;
            double v = dataset.getValue(key).doubleValue();
            return tooltip(k.label, k.index, v, total == 0 ? 0 : 100 * v / total);
        });
        return plot;
    }

    private Plot createScatterPlot() {
        int xCol = scatterChart.getXColumn(), yCol = scatterChart.getYColumn();
        XYSeries series = new XYSeries(data.getRowLabel(0), false, true);
        List<Integer> itemRows = new ArrayList<>();
        for (int r = 0; r < data.getRowCount(); r++) {
            Number x = data.getNumber(r, xCol), y = data.getNumber(r, yCol);
            if (x != null && y != null) {
                series.add(x, y);
                itemRows.add(r);
            }
        }
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true) {
            @Override
            public Paint getItemFillPaint(int s, int item) {
                return fillPaint(itemRows.get(item), yCol, series.getY(item).doubleValue(), super.getItemPaint(s, item));
            }

            @Override
            public Paint getItemOutlinePaint(int s, int item) {
                return outlinePaint(itemRows.get(item), yCol, series.getY(item).doubleValue(),
                        super.getItemPaint(s, item));
            }
        };
        renderer.setUseFillPaint(true);
        renderer.setUseOutlinePaint(true);
        renderer.setAutoPopulateSeriesShape(false);
        renderer.setDefaultShape(markerShape(scatterChart.getIconType(), scatterChart.getIconSize()));
        renderer.setDefaultOutlineStroke(new BasicStroke(1f));
        DecimalFormat f = new DecimalFormat("0.##");
        renderer.setDefaultToolTipGenerator((dataset, s, item) -> {
            if (tooltips != null && tooltips.getFormat() != null) {
                return format(tooltips.getFormat(), data.getColumnLabel(yCol), yCol,
                        dataset.getYValue(s, item), 0);
            }
            return f.format(dataset.getXValue(s, item)) + ", " + f.format(dataset.getYValue(s, item));
        });
        NumberAxis x = new NumberAxis(), y = new NumberAxis();
        x.setAutoRangeIncludesZero(false);
        y.setAutoRangeIncludesZero(false);
        XYPlot plot = new XYPlot(new XYSeriesCollection(series), x, y, renderer);
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);
        return plot;
    }

    /** Marker of a scatter chart: ScatterChartAppearance.ICON_* of 2*size+1 pixels. */
    private static Shape markerShape(int type, int size) {
        double h = Math.max(1, size);
        int s = (int) Math.round(h);
        switch (type) {
            case ScatterChartAppearance.ICON_CIRCLE:
                return new Ellipse2D.Double(-h, -h, 2 * h + 1, 2 * h + 1);
            case ScatterChartAppearance.ICON_TRIANGLE:
                return new Polygon(new int[]{0, s, -s}, new int[]{-s, s, s}, 3);
            case ScatterChartAppearance.ICON_TRIANGLE_DOWN:
                return new Polygon(new int[]{0, s, -s}, new int[]{s, -s, -s}, 3);
            case ScatterChartAppearance.ICON_DIAMOND:
                return new Polygon(new int[]{0, s, 0, -s}, new int[]{-s, 0, s, 0}, 4);
            case ScatterChartAppearance.ICON_PLUS: {
                int t = Math.max(1, s / 3);
                return new Polygon(new int[]{-t, t, t, s, s, t, t, -t, -t, -s, -s, -t},
                        new int[]{-s, -s, -t, -t, t, t, s, s, t, t, -t, -t}, 12);
            }
            case ScatterChartAppearance.ICON_CROSS: {
                int t = Math.max(1, s / 3);
                return new Polygon(new int[]{-s, -s + t, 0, s - t, s, t, s, s - t, 0, -s + t, -s, -t},
                        new int[]{-s + t, -s, -t, -s, -s + t, 0, s - t, s, t, s, s - t, 0}, 12);
            }
            default:
                return new Rectangle2D.Double(-h, -h, 2 * h + 1, 2 * h + 1);
        }
    }

    /** Fill of a point from the colour model, with its alpha; dflt without a model or colour. */
    private Paint fillPaint(int row, int column, double value, Paint dflt) {
        if (colorModel == null) {
            return dflt;
        }
        Color c = colorModel.getFillColor(row, column, value);
        if (c == null) {
            return dflt;
        }
        int alpha = Math.max(0, Math.min(255, colorModel.getAlpha()));
        return alpha == 255 ? c : new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    /** Outline of a point from the colour model (none when it gives null); dflt without a model. */
    private Paint outlinePaint(int row, int column, double value, Paint dflt) {
        if (colorModel == null) {
            return dflt;
        }
        Color c = colorModel.getOutlineColor(row, column, value);
        return c == null ? NO_OUTLINE : c;
    }

    private String tooltip(String label, int column, double value, double percent) {
        String format = tooltips == null ? null : tooltips.getFormat();
        if (format == null) {
            format = label == null || label.isEmpty() ? "<DATA_VALUE:0.##>" : "<ITEM_LABEL>: <DATA_VALUE:0.##>";
        }
        return format(format, label, column, value, percent);
    }

    /** Replaces the tokens of a label or tooltip format (see TooltipAppearance). */
    static String format(String format, String label, int column, double value, double percent) {
        String s = format.replace("<DATA_COLUMN>", String.valueOf(column))
                .replace("<ITEM_LABEL>", label == null ? "" : label);
        Matcher m = VALUE_TOKEN.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            double v = m.group(1).equals("DATA_VALUE") ? value : percent;
            String pattern = m.group(2) == null ? "0.##" : m.group(2);
            m.appendReplacement(out, Matcher.quoteReplacement(new DecimalFormat(pattern).format(v)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static double value(Number n) {
        return n == null ? Double.NaN : n.doubleValue();
    }

    /**
     * Key of a row or column: its index (so that equal labels stay apart), shown as its label.
     */
    private static final class Key implements Comparable<Key> {
        final int index;
        final String label;

        Key(int index, String label) {
            this.index = index;
            this.label = label == null ? "" : label;
        }

        public int compareTo(Key o) {
            return Integer.compare(index, o.index);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).index == index;
        }

        @Override
        public int hashCode() {
            return index;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Bars with a top and a right side, seen from the front, above and to the right.
     */
    private static final class Bar3DPainter implements BarPainter {

        public void paintBar(Graphics2D g2, BarRenderer renderer, int row, int column, RectangularShape bar,
                RectangleEdge base) {
            Paint p = renderer.getItemPaint(row, column);
            double x = bar.getX(), y = bar.getY(), w = bar.getWidth(), h = bar.getHeight();
            double d = Math.max(2, Math.min(12, w / 2));
            java.awt.geom.Path2D top = new java.awt.geom.Path2D.Double();
            top.moveTo(x, y);
            top.lineTo(x + d, y - d);
            top.lineTo(x + w + d, y - d);
            top.lineTo(x + w, y);
            top.closePath();
            java.awt.geom.Path2D side = new java.awt.geom.Path2D.Double();
            side.moveTo(x + w, y);
            side.lineTo(x + w + d, y - d);
            side.lineTo(x + w + d, y + h - d);
            side.lineTo(x + w, y + h);
            side.closePath();
            g2.setPaint(p);
            g2.fill(bar);
            if (p instanceof Color) {
                g2.setPaint(((Color) p).brighter());
                g2.fill(top);
                g2.setPaint(((Color) p).darker());
                g2.fill(side);
            } else {
                g2.fill(top);
                g2.fill(side);
            }
            if (renderer.isDrawBarOutline() && w > 3) {
                Paint o = renderer.getItemOutlinePaint(row, column);
                if (o != null) {
                    g2.setStroke(renderer.getItemOutlineStroke(row, column));
                    g2.setPaint(o);
                    g2.draw(bar);
                    g2.draw(top);
                    g2.draw(side);
                }
            }
        }

        public void paintBarShadow(Graphics2D g2, BarRenderer renderer, int row, int column, RectangularShape bar,
                RectangleEdge base, boolean pegShadow) {
        }
    }

    /**
     * The data of the chart: an Object[][] or a TableModel, read when the chart is drawn.
     */
    private final class Data implements IChartData {
        private Object source;
        private String[] columnLabels;
        private String[] rowLabels;
        private final TableModelListener listener = e -> repaint();

        public void setDataSource(Object newSource) {
            if (source instanceof TableModel) {
                ((TableModel) source).removeTableModelListener(listener);
            }
            source = newSource;
            if (source instanceof TableModel) {
                ((TableModel) source).addTableModelListener(listener);
            }
            repaint();
        }

        public Object getDataSource() {
            return source;
        }

        public void setColumnLabels(String[] labels) {
            columnLabels = labels;
            repaint();
        }

        public void setRowLabels(String[] labels) {
            rowLabels = labels;
            repaint();
        }

        public int getColumnCount() {
            if (source instanceof TableModel) {
                return ((TableModel) source).getColumnCount();
            }
            int n = 0;
            if (source instanceof Object[][]) {
                for (Object[] row : (Object[][]) source) {
                    n = Math.max(n, row == null ? 0 : row.length);
                }
            }
            return n;
        }

        int getRowCount() {
            if (source instanceof TableModel) {
                return ((TableModel) source).getRowCount();
            }
            return source instanceof Object[][] ? ((Object[][]) source).length : 0;
        }

        /** The value at (row, column); null when there is none or it is not a Number. */
        Number getNumber(int row, int column) {
            Object v = null;
            if (source instanceof TableModel) {
                TableModel m = (TableModel) source;
                if (row < m.getRowCount() && column < m.getColumnCount()) {
                    v = m.getValueAt(row, column);
                }
            } else if (source instanceof Object[][]) {
                Object[][] a = (Object[][]) source;
                if (row < a.length && a[row] != null && column < a[row].length) {
                    v = a[row][column];
                }
            }
            return v instanceof Number ? (Number) v : null;
        }

        String getColumnLabel(int column) {
            return columnLabels != null && column < columnLabels.length ? columnLabels[column] : "";
        }

        String getRowLabel(int row) {
            return rowLabels != null && row < rowLabels.length ? rowLabels[row] : "";
        }
    }
}
