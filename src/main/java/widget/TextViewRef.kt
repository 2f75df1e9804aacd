package widget

typealias TextViewRef = android.widget.TextView
