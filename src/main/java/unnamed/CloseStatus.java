/*
 * Names must match CloseCode's exactly, because SocketSession converts between the two by name
 * with valueOf.
 */
package unnamed;

/**
 * Why a WebSocket closed: the codes of NanoWSD's CloseCode, under the same names.
 */
public enum CloseStatus {
	NormalClosure, GoingAway, ProtocolError, UnsupportedData, NoStatusRcvd, AbnormalClosure,
	InvalidFramePayloadData, PolicyViolation, MessageTooBig, MandatoryExt, InternalServerError,
	TLSHandshake
}
