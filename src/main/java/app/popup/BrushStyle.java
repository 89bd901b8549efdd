package app.popup;

public class BrushStyle {
}
