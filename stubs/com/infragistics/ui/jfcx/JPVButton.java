/*
 * Replacement of the commercial com.infragistics button library, written for this project from
 * the calls its code makes. Not the library maker's code.
 */
package com.infragistics.ui.jfcx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * A push button whose face is painted in a chosen colour (a colour swatch when it has no text),
 * optionally with a left or right arrow.
 */
public class JPVButton extends JButton {

    /** Arrows of setTriangle: left (previous), right (next); other values draw none. */
    private static final int TRIANGLE_LEFT = 2;
    private static final int TRIANGLE_RIGHT = 4;

    private Color backColor;
    private Color backPressedColor;
    private boolean switchColorsOnPress;
    private boolean aureole;
    private int triangle;
    private boolean threeButtonStates;
    private int borderStyle;
    private boolean laf = true;

    public JPVButton() {
        super();
        backColor = getBackground();
    }

    /** The colour of the button face. */
    public Color getBackColor() {
        return backColor;
    }

    public void setBackColor(Color c) {
        backColor = c;
        setBackground(c);
        repaint();
    }

    /** The face colour while the button is held down (default: the back colour, darker). */
    public void setBackPressedColor(Color c) {
        backPressedColor = c;
        repaint();
    }

    /** While pressed, the face and text colours are swapped. */
    public void setSwitchColorsOnPress(boolean b) {
        switchColorsOnPress = b;
        repaint();
    }

    /** Draws the text with a halo of the opposite brightness so that it reads on any colour. */
    public void setAureole(boolean b) {
        aureole = b;
        repaint();
    }

    /** Arrow drawn on the face: 2 = left, 4 = right, anything else none. */
    public void setTriangle(int t) {
        triangle = t;
        repaint();
    }

    /** Normal, rollover and pressed looks (true) or only normal and pressed (false). */
    public void setThreeButtonStates(boolean b) {
        threeButtonStates = b;
        setRolloverEnabled(b);
        repaint();
    }

    /** Whether the focus rectangle is drawn. */
    public void setFocusRect(boolean b) {
        setFocusPainted(b);
    }

    /**
     * Style code of the border, only kept: the border is the look and feel's one, or a bevel when
     * setLAF(false).
     */
    public void setBorderStyle(int style) {
        borderStyle = style;
        repaint();
    }

    /**
     * true: painted by the look and feel in the back colour; false: painted by the button with the
     * pressed/rollover colours and the aureole.
     */
    public void setLAF(boolean b) {
        laf = b;
        setContentAreaFilled(b);
        setBorderPainted(b);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ButtonModel m = getModel();
        boolean pressed = m.isArmed() && m.isPressed();
        Color face = backColor != null ? backColor : getBackground();
        Color text = isEnabled() ? getForeground() : Color.gray;
        if (pressed) {
            if (backPressedColor != null) {
                face = backPressedColor;
            } else if (!switchColorsOnPress) {
                face = face.darker();
            }
            if (switchColorsOnPress) {
                Color t = face;
                face = text;
                text = t;
            }
        } else if (threeButtonStates && m.isRollover()) {
            face = face.brighter();
        }
        if (laf) {
            // the look and feel paints the states itself, in the back colour
            super.paintComponent(g2);
            text = getForeground();
        } else {
            int w = getWidth(), h = getHeight();
            g2.setColor(face);
            g2.fillRect(0, 0, w, h);
            // bevel: raised at rest, sunken when pressed
            g2.setColor(pressed ? face.darker() : face.brighter());
            g2.drawLine(0, 0, w - 1, 0);
            g2.drawLine(0, 0, 0, h - 1);
            g2.setColor(pressed ? face.brighter() : face.darker().darker());
            g2.drawLine(0, h - 1, w - 1, h - 1);
            g2.drawLine(w - 1, 0, w - 1, h - 1);
            paintText(g2, text);
            if (isFocusPainted() && hasFocus()) {
                g2.setColor(text);
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f,
                        new float[]{1f, 1f}, 0f));
                g2.drawRect(3, 3, w - 7, h - 7);
            }
        }
        paintTriangle(g2, text);
        g2.dispose();
    }

    private void paintText(Graphics2D g2, Color text) {
        String s = getText();
        if (s == null || s.isEmpty()) {
            return;
        }
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        Insets in = getInsets();
        int avail = getWidth() - in.left - in.right;
        int x = in.left + Math.max(0, (avail - fm.stringWidth(s)) / 2);
        int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
        if (aureole) {
            float[] hsb = Color.RGBtoHSB(text.getRed(), text.getGreen(), text.getBlue(), null);
            g2.setColor(hsb[2] < 0.5f ? Color.white : Color.black);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (dx != 0 || dy != 0) {
                        g2.drawString(s, x + dx, y + dy);
                    }
                }
            }
        }
        g2.setColor(text);
        g2.drawString(s, x, y);
    }

    private void paintTriangle(Graphics2D g2, Color c) {
        if (triangle != TRIANGLE_LEFT && triangle != TRIANGLE_RIGHT) {
            return;
        }
        int w = getWidth(), h = getHeight();
        int size = Math.max(3, Math.min(w, h) / 3);
        int cx = w / 2, cy = h / 2;
        Polygon p = new Polygon();
        if (triangle == TRIANGLE_LEFT) {
            p.addPoint(cx - size / 2, cy);
            p.addPoint(cx + size / 2, cy - size);
            p.addPoint(cx + size / 2, cy + size);
        } else {
            p.addPoint(cx + size / 2, cy);
            p.addPoint(cx - size / 2, cy - size);
            p.addPoint(cx - size / 2, cy + size);
        }
        g2.setColor(c);
        g2.fillPolygon(p);
    }
}
