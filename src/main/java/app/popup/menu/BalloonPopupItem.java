package app.popup.menu;

public class BalloonPopupItem {
}
