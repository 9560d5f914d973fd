/*
 * Sets up the dialogue scripts for the level tutorials and for the ending scene. loadHints fills
 * the parallel arrays chatSteps and chatTexts for one level index, then sets nextState to 1040.
 * reset places the player and four followers for the ending, loads the ending script, and sets
 * nextState to 1050. Both methods load the shared head, key and back-word images into the owning
 * game object and set the chat counters back to zero, so reading of chatIndex and chatSteps starts
 * again at the first line. The game field must be assigned before either method is called.
 */
import javax.microedition.lcdui.Image;

class LevelData
implements GameConstants
{
    /**
     * Nineteen slots exist, but only index 0 is ever filled here, by reset; the other slots stay
     * null unless code outside this class sets them.
     */
    Image[] monsterImages = new Image[19];
    int chatStep;
    int chatIndex;
    int frame;
    int drawDir;
    int playerX;
    int playerY;
    GameMain game;
    int nextState;
    Image pigHeadImage;
    Image chickHeadImage;
    Image chatMarkImage;
    /**
     * reset writes to indices 0 through 3 with no checks, so this array must already hold at least
     * four non-null CursorTracker objects before reset runs.
     */
    CursorTracker[] actors;
    /**
     * Entry i of chatSteps pairs with entry i of chatTexts. Every script below builds both arrays
     * with the same length: 15, 8, 6, 9, 6, 4 and 3 entries for levels 0 to 6, and 13 for the
     * ending.
     */
    int[] chatSteps = null;
    String[] chatTexts = null;
    int tick;

    /**
     * Only values 0 to 6 match a case. Any other value leaves both script arrays null, because
     * they are cleared just before the switch. Code that reads the script must therefore cope with
     * null arrays.
     */
    void loadHints(final int a) {
        HangulFont.load(this.game);
        this.pigHeadImage = this.game.loadImage("/pig_head.png");
        this.chickHeadImage = this.game.loadImage("/chick_head.png");
        this.game.backWordImage = this.game.loadImage("/back_word_l.png");
        this.game.keyIcon = this.game.loadImage("/key_icon.png");
        // Clearing the arrays first means a script loaded for an earlier level can never carry
        // over into a level that has no case of its own.
        this.chatSteps = null;
        this.chatTexts = null;
        switch(a) {
            case 0: {
                this.chatSteps = new int[] { 6, 6, 0, 5, 1, 6, 6, 1, 7, 6, 7, 5, 0, 5, 6 };
                this.chatTexts = new String[] { "Phiêu lưu!Mát bắt đầu~!Trước hết,học cách hoạt động?", "Hủy bỏ những trở ngại trên song song mặt đất , bấm phím Enter hoặc bấm phím 5 có thể được", "Oh Quá đơn giản!!", "Hey! Có thể bị tổn thương nhưng chúng tôi, bạn không thể chú ý đến điểm ?", "Có,có ~", "Vàng và trái cây , miễn là các hit cơ thể , họ có thể tự động ăn", "Có thể tích lũy điểm , điểm số quan trọng là phải phấn đấu ! Để tích lũy điểm thưởng!", "Hãy yên tâm!Ăn,vì chúng tôi mạnh.", "Anh chàng này thực sự dày dây thần kinh, căng thẳng mà không", "Đầu tiên để cho bạn biết[Hope Valley]và [tối tôi] có thể được sử dụng để thanh nút", "Thông qua các chướng ngại vật cố định, cảm giác nhịp điệu là rất quan trọng", "Một gợi ý,hãy chắc chắn để làm chủ nhịp điệu của các loại trở ngại!", "Ah tôi tập trung vào ăn khác bạn con nó ra !", "Cuộn~lợn!Không biết xấu hổ đến mức!", "Sẵn sàng! Khai trương ." };
                break;
            }
            case 1: {
                this.chatSteps = new int[] { 6, 6, 6, 0, 5, 6, 1, 7 };
                this.chatTexts = new String[] { "Bây giờ nhà nước rằng các phím trên và dưới .", "Nhấn phím , 2 phím, cho phép chúng ta bay trên các syncline", "Ăn mà vàng hoặc rõ ràng những trở ngại về cơ quan", "Ah! Có thể làm cho tôi bay qua nó ?", "Pig ! Ah Bạn nên chất béo ah anh em bay lên !", "Trong khoá, chìa khóa 8,nó có khuynh hướng ăn dưới cùng của vàng và loại bỏ những trở ngại", "Nếu tôi có thể bay , mà tốt hơn?", "Pig!Bay!" };
                break;
            }
            case 2: {
                this.chatSteps = new int[] { 0, 6, 6, 6, 7, 0 };
                this.chatTexts = new String[] { "Ah Mặt trận dốc !", "Đừng hoảng sợ, hoạt động là như nhau", "Hoặc sử dụng mức phím Enter để giải quyết những trở ngại", "Tuy nhiên, trên các sườn dốc của cuộc tấn công , trên dòng thứ ba giữa và thấp hơn", "Căn cứ vào góc độ dốc khác nhau, tấn công thay đổi vị trí", "Sự hiểu biết,bắt đầu ngay bây giờ!" };
                break;
            }
            case 3: {
                this.chatSteps = new int[] { 5, 0, 7, 6, 6, 5, 6, 7, 0 };
                this.chatTexts = new String[] { "Lần này, lời giải thích của đạo cụ .", "!Ah!Không phải là nó ?", "Trong thực tế, điểm số của quả cao hơn so với vàng , bạn biết không?", "Các trò chơi có thể nhận được các đạo cụ , thêm vào các loại trái cây và tiền xu , còn có những", "Chẳng hạn như truy cập đến tim và thịt, sẽ làm tăng giá trị của cuộc sống phục hồi", "Ớt có thể làm tăng sức mạnh của chúng tôi, cải thiện điểm số của mình! Oo Oh", "Lá chắn có thể được giảm một nửa thiệt hại , bạn trở thành một siêu thiên thần bất khả chiến bại lớn lợn", "Tuy nhiên , hạt tiêu, lá chắn , thiên thần có sử dụng thời gian , và kết quả không thể chồng lên nhau.", "Khen ngợi ! Đề cập đến ăn uống, ngay lập tức tinh thần của thời đại ." };
                break;
            }
            case 4: {
                this.chatSteps = new int[] { 6, 6, 6, 6, 0, 7 };
                this.chatTexts = new String[] { "Spider- Man sẽ được ngay sau khi bạn bay", "Gần các cơ quan chức trên nhấn vào phím (2 phím ),", "Và song song nhấn nút xác nhận của bạn (5nút),", "Nhấn nút ở phía dưới (8 phím)", "Roar Me!Là [Spider!Lợn!Man]", "Chúng tôi sẽ không , và [ thần kinh lợn ] trong peer- nó!" };
                break;
            }
            case 5: {
                this.chatSteps = new int[] { 0, 6, 7, 0 };
                this.chatTexts = new String[] { "Con đường phía trước bị chặn ?", "Pháo binh , bấm phím Enter đánh lửa", "Nếu bạn nhấn quá muộn , chúng tôi sẽ giảm để khởi động trước", "Để lại cho tôi!" };
                break;
            }
            case 6: {
                this.chatSteps = new int[] { 6, 6, 6 };
                this.chatTexts = new String[] { "Những rào cản với Roulette !", "Thông qua các loại chướng ngại vật cần để biến bánh xe", "Tốt vị trí quan sát bánh xe, và sau đó chúng ta vứt nó trong quá khứ" };
                break;
            }
        }
        // The state and counters are set whether or not a case matched, so an unmatched index
        // still moves on to state 1040.
        this.nextState = 1040;
        this.chatStep = 0;
        this.chatIndex = 0;
        this.tick = 0;
    }

    void reset() {
        // The player and all four followers start 10 pixels above game.bottomY.
        this.playerY = this.game.bottomY - 10;
        this.frame = 0;
        this.drawDir = 0;
        // The shift binds more loosely than the subtraction, so this computes (screenWidth - 200)
        // / 2. For example, a width of 240 gives playerX = 20.
        this.playerX = this.game.screenWidth - 200 >> 1;
        for (int i = 0; i < 4; ++i) {
            // Followers line up to the left of the player at playerX - 20 - 16*i. With playerX =
            // 20 they sit at 0, -16, -32 and -48. Each follower also gets its own cycle value,
            // from 0 to 3.
            this.actors[i].pos = this.playerX - i * 16 - 20;
            this.actors[i].cost = this.game.bottomY - 10;
            this.actors[i].cycle = i;
        }
        // Unlike loadHints, reset also loads chatMarkImage and monster image 0.
        HangulFont.load(this.game);
        this.monsterImages[0] = this.game.loadImage("/monster_0.png");
        this.chatMarkImage = this.game.loadImage("/chat_mark.png");
        this.pigHeadImage = this.game.loadImage("/pig_head.png");
        this.chickHeadImage = this.game.loadImage("/chick_head.png");
        this.game.backWordImage = this.game.loadImage("/back_word_l.png");
        this.game.keyIcon = this.game.loadImage("/key_icon.png");
        // Here the two arrays are assigned unconditionally and have matching lengths, so the
        // ending script is never null.
        this.chatSteps = new int[] { 0, 0, 0, 0, 5, 1, 7, 6, 7, 20, 30, 30, 30 };
        this.chatTexts = new String[] { "Wow ~ cuối cùng cũng tìm thấy các nhà lý tưởng", "Bạn cũng muốn bắt đầu buôn bán !", "Nhưng như vậy nhiều ngày bạn thông qua dày và mỏng ! Hãy quên nó!", "Để bạn khi những con gà con ướt , y tá đưa tôi đến mệt mỏi.", "Ai trong những ngày cuối người đã giúp!-_-+", "Alas！Tôi sẽ theo đuổi giấc mơ,Bạn chăm sóc ~", "-_-;;", ".....", "Ngoài ra cho chúng tôi, không có loài chim sẽ giúp anh ta bây giờ.", "Hoàn thành", "Zeroing - Lý Bạch -", "Đúng người bạn , | là một linh hồn sinh ra trong cơ thể trong hai |- . Aristotle-", "Ban co the vui choi trong một sự lãng phí thời gian , | nó không phải là một sự lãng phí thời gian|- . Russell -" };
        // State 1050 marks the ending, separate from the 1040 used after level hints. The chat
        // counters and tick restart from zero, as they do in loadHints.
        this.nextState = 1050;
        this.chatStep = 0;
        this.chatIndex = 0;
        this.tick = 0;
    }
}
